/*
 * Empty implementations of every DialogListener callback, so a caller can subclass this abstract
 * class and override only the callbacks it needs.
 */
package app.dialog;

import androidx.fragment.app.DialogFragment;

public abstract class DialogListenerAdapter implements DialogListener {
    @Override public void onPositiveClick(DialogFragment dialog) { }
    @Override public void onNegativeClick(DialogFragment dialog) { }
    @Override public void onItemClick(DialogFragment dialog, int which) { }
    @Override public void onCancel(DialogFragment dialog) { }
    @Override public void onDismiss(DialogFragment dialog) { }
    @Override public void onNeutralClick(DialogFragment dialog) { }
}
