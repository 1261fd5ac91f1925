/*
 * Forwards straight into the account login flow and reports back its outcome. onCreate reads the
 * launch extras and hands them to AccountLoginActivity.startLogin. When the login callback fires,
 * it copies the login result code into this activity's result and finishes, so the caller only
 * ever sees the login outcome.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

import login.LoginResult;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@Deprecated
public class AccountSelectionActivity extends BaseActivity {

    @Override
    public String getScreenName() {
        return "account_selection";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to true when the extra is absent; it is passed on as the fourth startLogin
        // argument.
        boolean canAddService = intent.getBooleanExtra("extra_login_only", true);
        boolean initiatedFromBriefingCompose = intent.getBooleanExtra("extra_initialized_from_briefing", false);
        // When launched from briefing compose, the nav-from value is fixed to "briefing" and the
        // extra_nav_from extra is ignored.
        AccountLoginActivity.startLogin(this, initiatedFromBriefingCompose ? "briefing" : intent.getStringExtra("extra_nav_from"), null, canAddService, false, initiatedFromBriefingCompose, false, false, false, 9946, new Function1<LoginResult, Unit>() {
            @Override
            public Unit invoke(LoginResult loginResult) {
                // The caller gets only the login result code; no data Intent is attached.
                AccountSelectionActivity.this.setResult(loginResult.getResultCode());
                AccountSelectionActivity.this.finish();
                return null;
            }
        });
    }
}
