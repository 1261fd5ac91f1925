package flipboard.activities;

/** Member injection of BaseActivity by the activity component. */
public interface ActivityHooksB {
    void injectBase(BaseActivity activity);
}
