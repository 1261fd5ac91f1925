/*
 * Asks the user to confirm signing out in an options dialog and reports the outcome as the
 * activity result. The result starts as cancelled (0) and becomes OK (-1) only on the positive
 * button, which then dismisses the dialog and calls the manager's logout. Every dismissal finishes
 * the activity.
 */
package flipboard.activities;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.dialog.DialogListenerAdapter;
import app.dialog.OptionsDialogFragment;
import res.StringRes;
import app.util.Strings;

import flipboard.service.FlipboardManager;

public class LogOutActivity extends BaseActivity {
    @Override
    public String getScreenName() {
        return "logout";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(0);
        OptionsDialogFragment dialog = new OptionsDialogFragment();
        dialog.setTitle(Strings.format(getString(StringRes.TITLE), "Paperleaf"));
        dialog.setPositiveButtonText(StringRes.POSITIVE);
        dialog.setNegativeButtonText(StringRes.NEGATIVE);
        dialog.setMessage(StringRes.MESSAGE);
        dialog.setListener(new DialogListenerAdapter() {
            @Override
            public void onPositiveClick(DialogFragment dialog) {
                // Set before dismiss, because dismissing triggers onDismiss, which finishes the
                // activity with whatever result is set by then.
                LogOutActivity.this.setResult(-1);
                dialog.dismiss();
                FlipboardManager.getInstance2().logout(LogOutActivity.this);
            }

            @Override
            public void onDismiss(DialogFragment dialog) {
                super.onDismiss(dialog);
                LogOutActivity.this.finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "sign_out");
    }
}
