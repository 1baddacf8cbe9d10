/**
 * Receives a result as a type byte, a code byte and message text.
 */
public interface StatusCallback
{
    void onResult(final byte type, final byte code, final String message);
}
