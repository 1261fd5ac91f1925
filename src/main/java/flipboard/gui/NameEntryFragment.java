/*
 * Screen that asks for a name and continues only if FlipboardManager reports a pin for it. On a
 * valid name it saves the name, finishes its activity and starts launchActivityClass. If the
 * fragment is destroyed before a successful launch, it sends a quit broadcast instead.
 */
package flipboard.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import flipboard.activities.BaseActivity;
import flipboard.activities.BaseFragment;
import flipboard.activities.LaunchActivity;
import flipboard.service.FlipboardManager;

import res.Layouts;
import res.ResIds;

import app.util.DisplayUtils;

public class NameEntryFragment extends BaseFragment {
    /**
     * Static and writable, so the target activity can be replaced for every later instance.
     */
    public static Class<? extends Activity> launchActivityClass = LaunchActivity.class;

    private FLEditText nameInput;
    private boolean launched;

    public static Fragment newInstance() {
        return new NameEntryFragment();
    }

    /**
     * A valid entry needs an attached activity and a name for which hasPin is true. Otherwise an
     * error message is shown.
     */
    public void submitName() {
        final String name = String.valueOf(nameInput.getText());
        final BaseActivity activity = getBaseActivity();
        if (activity != null && FlipboardManager.getInstance2().hasPin(name)) {
            // The accepted name is saved under "last_used" in the shared prefs.
            FlipboardManager.getInstance2().getPrefs().edit().putString("last_used", name).apply();
            MessageToast.showInfoOnActivity(activity, "Nicely done");
            // Must be set before finish, so that onDestroy sees the successful launch and does not
            // send the quit broadcast.
            launched = true;
            activity.finish();
            activity.startActivity(new Intent(activity, launchActivityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            DisplayUtils.applyActivityTransition(activity);
        } else {
            MessageToast.showErrorOnActivity(activity, "That's not valid");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resizes the window for the keyboard and asks for the keyboard to be shown when the
        // screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.name_entry_fragment, container, false);

        nameInput = (FLEditText) view.findViewById(ResIds.name_input);

        final View button = view.findViewById(ResIds.name_submit_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitName();
            }
        });

        nameInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-down of Enter submits, so one press does not submit twice; other
                // keys go on to the text field.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                    submitName();
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving without a valid name sends the quit broadcast.
        if (!launched) {
            FlipboardManager.getInstance2().sendQuitBroadcast();
        }
    }
}
