/*
 * Opens the login screen for a named service once the shared manager is ready, and leaves the host
 * activity and the response callback to subclasses.
 */
package flipboard.service;

import android.content.Intent;

import flipboard.activities.BaseActivity;
import flipboard.activities.ServiceLoginActivity;

import java.util.Map;

public abstract class ServiceLoginLauncher implements  FlapClient.ResponseCallback<Map<String, Object>> {
    public void launchServiceLogin(final String service, String source) {
        FlipboardManager.getInstance().runWhenReady(new Runnable() {
            @Override
            public void run() {
                // The activity is looked up when the task runs; if it is missing or not resumed,
                // the launch is dropped without a retry.
                BaseActivity activity = getActivity();
                if (activity != null && activity.isResumed()) {
                    Intent intent = new Intent(activity, ServiceLoginActivity.class);
                    intent.putExtra("service", service);
                    intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginRelogin");
                    activity.startActivity(intent);
                }

            }
        });
    }

    protected abstract BaseActivity getActivity();
}
