/*
 * Forwards straight to the account login flow and finishes with that flow's result code as its
 * own.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import login.LoginResult;

@Deprecated
public class LoginActivity extends BaseActivity {
    @Override
    public String getScreenName() {
        return "login";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();

        super.onCreate(savedInstanceState);
        boolean initializedFromBriefing = intent.getBooleanExtra("extra_initialized_from_briefing", false);
        // A briefing launch fixes the navigation source to "briefing" instead of the
        // extra_nav_from value. The callback copies the login result code to this activity and
        // finishes it, returning null for Unit.
        AccountLoginActivity.startLogin(this, initializedFromBriefing ? "briefing" : intent.getStringExtra("extra_nav_from"), null, true, false, initializedFromBriefing, false, false, false, 9946, new Function1<LoginResult, Unit>() {
            @Override
            public Unit invoke(LoginResult result) {
                LoginActivity.this.setResult(result.getResultCode());
                LoginActivity.this.finish();
                return null;
            }
        });
    }
}
