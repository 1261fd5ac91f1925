/*
 * Callbacks the dialog fragments use to report button presses, list item picks (with the item's
 * index), cancellation and dismissal, each passing the dialog itself.
 */
package app.dialog;

import androidx.fragment.app.DialogFragment;

public interface DialogListener {
    void onPositiveClick(DialogFragment dialog);
    void onNegativeClick(DialogFragment dialog);
    void onItemClick(DialogFragment dialog, int which);
    void onCancel(DialogFragment dialog);
    void onDismiss(DialogFragment dialog);
    void onNeutralClick(DialogFragment dialog);
}
