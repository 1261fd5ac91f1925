/*
 * Forwards straight into the login flow and mirrors its outcome. onCreate passes the launch extras
 * to AccountLoginActivity.startLogin, and the callback copies the login result code into this
 * activity's result and finishes.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

import login.LoginResult;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@Deprecated
public class CreateAccountActivity extends BaseActivity {
    @Override
    public String getScreenName() {
        return "create_account";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean isInitiatedFromBriefingCompose = intent.getBooleanExtra("extra_initialized_from_briefing", false);
        // Unlike AccountSelectionActivity, the fourth startLogin argument is always false here;
        // starting from briefing compose forces "briefing" as the nav-from value instead of the
        // extra_nav_from extra.
        AccountLoginActivity.startLogin(this, isInitiatedFromBriefingCompose ? "briefing" : intent.getStringExtra("extra_nav_from"), null, false, false, isInitiatedFromBriefingCompose, false, false, false, 9946, new Function1<LoginResult, Unit>() {
            @Override
            public Unit invoke(LoginResult loginResult) {
                // The caller receives only the login result code; no data Intent is set.
                CreateAccountActivity.this.setResult(loginResult.getResultCode());
                CreateAccountActivity.this.finish();
                return null;
            }
        });
    }
}
