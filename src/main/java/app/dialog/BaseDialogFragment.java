/*
 * Base for the app's dialog fragments: it keeps the message, listener and outside-touch flag that
 * subclasses read in onCreateDialog, and passes cancel and dismiss events on to the listener. The
 * fragment is retained across activity recreation. show and dismiss both check the UI thread. show
 * swallows runtime exceptions and reports only those thrown while state is not saved. dismiss
 * always goes through dismissAllowingStateLoss, which does nothing while no activity is attached.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;

import flipboard.activities.BaseActivity;
import flipboard.service.FlipboardManager;

import ads.ErrorReporter;
import ads.SocialUtils;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * True from onAttach until onDetach and false otherwise, so subclasses can tell whether a host
     * is present.
     */
    protected boolean attached;
    /**
     * Subclasses copy this onto the dialog in onCreateDialog, so it has to be set before the
     * dialog is created to take effect.
     */
    boolean cancelableOnTouchOutside = true;
    /**
     * May stay null; onCancel and onDismiss check for null before calling it.
     */
    DialogListener listener;
    String message;

    public BaseDialogFragment() {
        // Retaining the instance keeps every field set through the setters when the activity is
        // recreated, for example on rotation.
        this.setRetainInstance(true);
    }

    public void setCancelableOnTouchOutside(boolean val) {
        cancelableOnTouchOutside = val;
    }

    public void setMessage(int resId) {
        // The resource is resolved at once through the app-wide context, so only the resulting
        // string is stored.
        message = FlipboardManager.getInstance().getContext().getString(resId);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
    * Shows the dialog only if the given activity is present and its fragments are resumed.
    */
    public void showIfAlive(BaseActivity activity, String tag) {
        if (activity != null && activity.isFragmentsResumed()) {
            show(activity.getSupportFragmentManager(), tag);
        }
    }

    @Override
    public void dismiss() {
        // Dismissing after the host has saved its state would otherwise throw, so the state-loss
        // variant is always used.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        SocialUtils.checkUiThread("FLDialogFragment:dismissAllowingStateLoss");
        // The host has to be a BaseActivity, or this cast throws.
        BaseActivity activity = (BaseActivity) getActivity();
        // With no attached activity the call is skipped, so a late dismiss is a no-op.
        if(activity != null) {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onAttach(Context context) {
        attached = true;
        super.onAttach(context);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(listener != null) {
            listener.onCancel(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detach the dismiss listener from a retained dialog.
        if(getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        attached = false;
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(listener != null) {
            listener.onDismiss(this);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        SocialUtils.checkUiThread("FLDialogFragment:show");
        // show can throw, for example after state is saved. The exception is swallowed and
        // reported only when isStateSaved() is false.
        try {
            super.show(manager, tag);
        } catch (RuntimeException e) {
            if (!manager.isStateSaved()) {
                ErrorReporter.report(e, null);
            }
        }
    }

    @Override
    public void startActivity(Intent i) {
        // Every intent started through this fragment gets this boolean extra set to true, and the
        // caller's intent object itself is modified.
        i.putExtra("launched_by_flipboard_activity", true);
        super.startActivity(i);
    }



}
