package flipboard.gui;

/**
 * Injection entry of the {@link Picker} fragment, part of the fragment component.
 */
public interface PickerCallback {
    public void injectPicker(Picker picker);
}
