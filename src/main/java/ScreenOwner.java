/**
 * Owns a page; the page calls resetState when it closes.
 */
public interface ScreenOwner {
    /**
     * The page calls this when it closes, so the owner draws and handles keys again.
     */
    void resetState();
}
