/**
 * Callback for a selection: onSelect gets the chosen item's index, onCancel reports dismissal.
 */
public interface Listener {

    void onSelect(int itemIndex);

    void onCancel();

}
