/**
 * Receives whether the user confirmed a delete prompt.
 */
public interface DeleteListener {
    void onDeleteDone(boolean confirmed);
}
