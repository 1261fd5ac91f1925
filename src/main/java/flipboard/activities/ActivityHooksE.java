package flipboard.activities;

/** Member injection of LaunchActivity by the activity component. */
public interface ActivityHooksE {
    void injectLaunch(LaunchActivity activity);
}
