/*
 * Builds a Material alert dialog from whatever the setters supplied before onCreateDialog runs.
 * Only non-null or positive fields contribute: the title, message, a layout or custom view,
 * single-choice entries, an adapter, a plain item list, and up to three buttons. Each click is
 * forwarded to the listener when one is set. By default the builder's button handlers are used,
 * and the dialog closes after a press. When binding is not deferred, the buttons' click listeners
 * are replaced once the dialog is shown, so a press reaches the listener without the automatic
 * close.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import flipboard.service.FlipboardManager;

import ads.UtilsKt;

import res.Styles;

public class OptionsDialogFragment extends BaseDialogFragment {

    private View customView;
    private int layoutId;
    private CharSequence[] items;
    private String[] choices;
    private ListAdapter adapter;
    private int checkedItem;
    private String title;
    private String positiveText;
    private String negativeText;
    private String neutralText;

    private boolean deferButtonBinding = true;

    /**
     * Only buttons that were given text are rebound, matching the buttons added in onCreateDialog.
     */
    private void bindButtons(final AlertDialog dialog) {
        if(positiveText != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this::onPositiveClick);
        }
        if(negativeText != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(this::onNegativeClick);
        }
        if(neutralText != null) {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(this::onNeutralClick);
        }
    }

    private void onPositiveClick(View v) {
        // These rebound handlers call the listener without a null check, so a listener must be set
        // before a button is pressed.
        listener.onPositiveClick(this);
    }

    private void onNegativeClick(View v) {
        listener.onNegativeClick(this);
    }

    private void onNeutralClick(View v) {
        listener.onNeutralClick(this);
    }


    private void onDialogShown(AlertDialog dialog, DialogInterface dialogInterface) {
        bindButtons(dialog);
    }

    /**
     * Set to false to bind the action buttons directly to the listener's onPositiveClick, onNegativeClick
     * or onNeutralClick once the dialog is shown. Defaults to true.
     */
    public void setDeferButtonBinding(boolean val) {
        deferButtonBinding = val;
    }

    protected void setCustomView(View customView) {
        this.customView = customView;
    }

    public void setItems(CharSequence[] items) {
        this.items = items;
    }

    public void setNegativeButtonText(int resId) {
        negativeText = FlipboardManager.getInstance().getContext().getString(resId);
    }

    public void setNegativeButtonText(String negativeButton) {
        this.negativeText = negativeButton;
    }

    public void setNeutralButtonText(int resId) {
        this.neutralText = FlipboardManager.getInstance().getContext().getString(resId);
    }

    public void setNeutralButtonText(String neutralText) {
        this.neutralText = neutralText;
    }

    public void setPositiveButtonText(int resId) {
        this.positiveText = FlipboardManager.getInstance().getContext().getString(resId);
    }

    public void setPositiveButtonText(String positiveButton) {
        this.positiveText = positiveButton;
    }

    public void setChoices(String[] choices, int selectedChoice) {
        this.choices = choices;
        // The index is passed to setSingleChoiceItems; -1 leaves no entry checked.
        this.checkedItem = selectedChoice;
    }

    public void setTitle(int resId) {
        this.title = FlipboardManager.getInstance().getContext().getString(resId);
    }

    public void setTitle(String dialogTitle) {
        this.title = dialogTitle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder aBuilder = new MaterialAlertDialogBuilder(getActivity(), Styles.alert_dialog);
        if(title != null) {
            UtilsKt.setUpperTitle(aBuilder, title);
        }
        if(message != null) {
            aBuilder.setMessage(message);
        }

        // A positive layoutId wins, and in that case customView is ignored even if it is set.
        if(layoutId > 0) {
            aBuilder.setView(layoutId);
        } else if(customView != null) {
            aBuilder.setView(customView);
        }

        if(choices != null) {
            // A tap on a single-choice entry reports its index, and the dialog stays open.
            aBuilder.setSingleChoiceItems(choices, checkedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(listener != null) {
                        listener.onItemClick(OptionsDialogFragment.this, which);
                    }
                }
            });
        }

        if(adapter != null) {
            // Rows from the adapter get no click listener here, so tapping them notifies nobody.
            aBuilder.setAdapter(adapter, null);
        }

        if(items != null) {
            // A tap on a plain item reports its index, and the dialog then closes.
            aBuilder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onItemClick(OptionsDialogFragment.this, which);
                    }
                }
            });
        }

        if(positiveText != null) {
            aBuilder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(listener != null) {
                        listener.onPositiveClick(OptionsDialogFragment.this);
                    }
                }
            });
        }

        if(neutralText != null) {
            aBuilder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(listener != null) {
                        listener.onNeutralClick(OptionsDialogFragment.this);
                    }
                }
            });
        }

        if(negativeText != null) {
            aBuilder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(listener != null) {
                        listener.onNegativeClick(OptionsDialogFragment.this);
                    }
                }
            });
        }

        final AlertDialog dialog = aBuilder.create();
        // This applies the inherited outside-touch flag, which is true unless it was changed.
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        if(!deferButtonBinding) {
            // Rebinding has to wait for the show event, because the dialog's button views don't
            // exist before the dialog has been created.
            dialog.setOnShowListener(d -> onDialogShown(dialog, d));
        }
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // A retained fragment outlives its window, so the view reference is dropped here. A dialog
        // recreated later is built without the custom view unless setCustomView is called again.
        customView = null;
        super.onDestroyView();
    }
}
