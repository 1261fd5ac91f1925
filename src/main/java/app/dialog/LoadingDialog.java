/*
 * Dialog that shows a message, a white-tinted indeterminate progress bar and an optional cancel
 * button. show does not display the window directly. It queues the display through
 * FlipboardManager.runWhenReady, and then adjusts the window layout. Without a y offset the window
 * is raised by a quarter of the display height, and the x offset and gravity are applied only when
 * set. An IllegalStateException or BadTokenException during display is logged instead of being
 * thrown.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import flipboard.service.FlipboardManager;
import flipboard.util.Logger;

import res.Layouts;
import res.ResIds;
import res.Styles;

import app.util.ColorUtils;

public class LoadingDialog extends Dialog {

    private final TextView messageView;
    private final ImageButton cancelButton;
    /**
     * -1 marks each of these three as unset.
     */
    protected int yOffset = -1;
    protected int xOffset = -1;
    protected int gravity = -1;

    public LoadingDialog(Activity activity, int messageResourceId) {
        // Resolves the text through the activity's resources and delegates to the String
        // constructor.
        this(activity, activity.getResources().getString(messageResourceId));
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void showCancelButton() {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel runs any cancel listener before dismissing, so the button acts like the
                // back key under setCancelable(true).
                cancel();
            }
        });
    }

    @Override
    public void show() {
        FlipboardManager.getInstance().runWhenReady(new Runnable() {
            @Override
            public void run() {
                try {
                    // This must call Dialog.show directly; calling this class's show would queue
                    // the display again instead of showing it.
                    LoadingDialog.super.show();
                    WindowManager.LayoutParams wmlp = getWindow().getAttributes();
                    if(yOffset == -1) {
                        Display display = ((WindowManager) LoadingDialog.this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                        // Example: on a display 1920 pixels tall, y becomes -480, which moves the
                        // window 480 pixels up from where its gravity places it.
                        wmlp.y = -display.getHeight() / 4;
                    }
                    if(xOffset != -1) {
                        wmlp.x = xOffset;
                    }
                    if(gravity != -1) {
                        wmlp.gravity = gravity;
                    }
                    // Changes to wmlp do nothing until they are written back with setAttributes.
                    getWindow().setAttributes(wmlp);
                } catch (IllegalStateException | WindowManager.BadTokenException e) {
                    // BadTokenException is thrown, for instance, when the activity's window is
                    // gone by the time the queued display runs.
                    Logger.main.logException(e);
                }
            }
        });
    }

    public LoadingDialog(Activity activity, String message) {
        super(activity, Styles.loading_dialog);
        setContentView(Layouts.loading_dialog);
        // messageView has to be assigned before setMessage, which writes to it.
        messageView = (TextView) findViewById(ResIds.loading_message);
        setMessage(message);
        cancelButton = (ImageButton) findViewById(ResIds.cancel_button);
        ProgressBar progressBar = (ProgressBar) findViewById(ResIds.progress_bar);
        // The spinner's drawable gets a white color filter from ColorUtils.
        progressBar.getIndeterminateDrawable().setColorFilter(ColorUtils.getColorFilter(Color.WHITE));
        setCancelable(true);
    }
}
