/*
 * Static helpers that show or dismiss dialog fragments on a BaseActivity, each found by a fragment
 * tag ("authenticating", "loading" or "error"). Every public method queues its work through
 * FlipboardManager.runWhenReady and checks isResumed again inside the runnable, so fragment
 * transactions run only while the activity is resumed. The authenticating and loading dialogs are
 * skipped when a fragment with their tag already exists. The error dialog replaces any earlier
 * one.
 */
package flipboard.service;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

import app.dialog.BaseDialogFragment;
import app.dialog.DialogListenerAdapter;
import app.dialog.MessageDialogFragment;
import app.dialog.OptionsDialogFragment;
import resources.StringRes;

import flipboard.activities.BaseActivity;

public class DialogHelper {
	/**
	 * Does no resumed check of its own; showErrorDialog calls it only inside its resumed-checked
	 * runnable.
	 */
	static void dismissDialog(BaseActivity baseActivity, String contextTag) {
		DialogFragment dialog = (DialogFragment) baseActivity.getSupportFragmentManager().findFragmentByTag(contextTag);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Dismisses the dialog fragment with the given tag, if the target activity is resumed.
	 *
	 * @param activity   Activity holding the target dialog fragment
	 * @param contextTag Tag of the target dialog fragment
	 */
	public static void dismissDialogSafely(final BaseActivity activity, final String contextTag) {
		if (activity == null) {
			return;
		}
		FlipboardManager.getInstance().runWhenReady(new Runnable() {
			@Override
			public void run() {
				// Checked again at run time, since the activity may have paused before the queued
				// runnable runs.
				if (activity.isResumed()) {
					DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(contextTag);
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			}
		});
	}

	/**
	 * False for a null or non-resumed activity. While paused, the show methods therefore still
	 * queue their runnable, which checks resumption again.
	 */
	private static boolean isDialogShowing(BaseActivity baseActivity, String contextTag) {
		return baseActivity != null &&
				baseActivity.isResumed() &&
				baseActivity.getSupportFragmentManager().findFragmentByTag(contextTag) != null;
	}

	public static void showAuthenticatingDialog(final BaseActivity baseActivity) {
		// An existing "authenticating" fragment ends the call, so the same message is not stacked
		// twice.
		if (baseActivity == null || isDialogShowing(baseActivity, "authenticating")) {
			return;
		}
		FlipboardManager.getInstance().runWhenReady(new Runnable() {
			public void run() {
				if (baseActivity.isResumed()) {
					BaseDialogFragment dialog = new MessageDialogFragment();
					dialog.setMessage(StringRes.authenticatingMessage);
					dialog.show(baseActivity.getSupportFragmentManager(), "authenticating");
				}
			}
		});
	}

	public static void showErrorDialog(final BaseActivity baseActivity, final String title, final String message, final boolean finishActivity) {
		if (baseActivity == null) {
			return;
		}
		FlipboardManager.getInstance().runWhenReady(new Runnable() {
			public void run() {
				if (baseActivity.isResumed()) {
					// Removes any earlier error dialog, so the new title and message replace it
					// under the single "error" tag.
					dismissDialog(baseActivity, "error");

					OptionsDialogFragment errorDialogFragment = new OptionsDialogFragment();
					errorDialogFragment.setTitle(title);
					errorDialogFragment.setMessage(message);
					errorDialogFragment.setPositiveButtonText(StringRes.errorButtonText);
					errorDialogFragment.setListener(new DialogListenerAdapter() {
						@Override
						public void onDismiss(DialogFragment dialog) {
							super.onDismiss(dialog);
							if (finishActivity) {
								// Uses the activity the dialog is attached to at dismiss time, not
								// the captured baseActivity. It is null once the dialog is
								// detached.
								Activity activity = dialog.getActivity();
								if (activity != null) {
									activity.finish();
								}
							}
						}
					});
					errorDialogFragment.show(baseActivity.getSupportFragmentManager(), "error");
				}
			}
		});
	}

	public static void showLoadingDialog(final BaseActivity baseActivity) {
		if (baseActivity == null || isDialogShowing(baseActivity, "loading")) {
			return;
		}
		FlipboardManager.getInstance().runWhenReady(new Runnable() {
			public void run() {
				BaseDialogFragment dialog = new MessageDialogFragment();
				if (baseActivity.isResumed()) {
					// Tapping outside does not close the loading dialog; it goes away only when
					// the "loading" tag is dismissed.
					dialog.setCancelableOnTouchOutside(false);
					dialog.setMessage(StringRes.loadingMessage);
					dialog.show(baseActivity.getSupportFragmentManager(), "loading");
				}
			}
		});
	}
}
