package flipboard.activities;

/** Member injection of FlipboardLocalTvActivity by the activity component. */
public interface ActivityHooksD {
    void injectFlipboardLocalTv(FlipboardLocalTvActivity activity);
}
