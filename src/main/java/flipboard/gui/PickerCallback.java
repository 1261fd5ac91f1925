package flipboard.gui;

/**
 * Member injection of the picker fragment by the fragment component.
 */
public interface PickerCallback {
    public void injectPicker(Picker picker);
}
