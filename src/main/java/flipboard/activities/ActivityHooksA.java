package flipboard.activities;

/** Member injection of AccountLoginActivity by the activity component. */
public interface ActivityHooksA {
    void injectAccountLogin(AccountLoginActivity activity);
}
