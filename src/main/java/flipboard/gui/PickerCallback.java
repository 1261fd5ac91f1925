package flipboard.gui;

/**
 * Receives the picker on which a selection was made.
 */
public interface PickerCallback {
    public void onPicked(PickerView picker);
}
