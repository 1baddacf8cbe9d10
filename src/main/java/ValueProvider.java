/**
 * Exposes a single short value through getValue.
 */
public interface ValueProvider
{
	short getValue();
}
