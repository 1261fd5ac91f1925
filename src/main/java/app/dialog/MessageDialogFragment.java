/*
 * Fragment wrapper around LoadingDialog that builds it from the inherited message, the optional
 * cancel button and the outside-touch flag. updateMessage changes the stored text and, once a
 * dialog exists, the visible text as well.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

public class MessageDialogFragment extends BaseDialogFragment {

    private boolean cancelButtonEnabled;

    public void setCancelButtonEnabled(boolean cancelButtonEnabled) {
        this.cancelButtonEnabled = cancelButtonEnabled;
    }

    public void updateMessage(String message) {
        // Storing the text as well means a dialog recreated later shows the new message.
        this.message = message;
        // The cast relies on onCreateDialog below having made a LoadingDialog.
        LoadingDialog dialog = (LoadingDialog) getDialog();
        if(dialog != null) {
            dialog.setMessage(message);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LoadingDialog dialog = new LoadingDialog(getActivity(), message);
        if(cancelButtonEnabled) {
            dialog.showCancelButton();
        }
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        return dialog;
    }
}
