/**
 * Shows a busy dialog that a background task dismisses when it is done.
 */
public interface DialogOwner {
    /**
     * Called by the background task when its work is done.
     */
    void dismissDialog();
}
