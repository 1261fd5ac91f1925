package flipboard.activities;

/** Member injection of FirstLaunchCoverActivity by the activity component. */
public interface ActivityHooksC {
    void injectFirstLaunchCover(FirstLaunchCoverActivity activity);
}
