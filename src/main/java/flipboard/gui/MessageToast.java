/*
 * A Toast whose view is an inflated icon-and-text layout inside a FrameLayout the toast owns.
 * Instance methods take an icon resource id, where 0 means no icon. The static helpers ignore a
 * null activity and run through FlipboardManager's runOnUiThread, delegating to the activity's
 * message helper. hide() collapses the container and clears its content, and show() makes the
 * container visible again.
 */
package flipboard.gui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import flipboard.activities.BaseActivity;
import flipboard.service.FlipboardManager;

import resources.Drawables;
import resources.ResIds;
import resources.Layouts;

import app.util.DisplayUtils;

/**
 * Customized {@link Toast} layout with icon. Provides simple
 * static show methods that take an activity.
 */
public class MessageToast extends Toast {
    /**
     * The icon and text views come from the inflated layout. Every use checks them for null, in
     * case the layout lacks either id.
     */
    private final ViewGroup container;
    private final ImageView icon;
    private final TextView messageView;

    /**
     * Handy static helper
     */
    public static void showInfoOnActivity(final BaseActivity activity, final String text) {
        if (activity != null) {
            FlipboardManager.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    activity.getMessageHelper().showInfo(text);
                }
            });
        }
    }

    /**
     * Handy static helper with no icon
     */
    public static void showMessageOnActivity(final BaseActivity activity, final String text) {
        if (activity != null) {
            FlipboardManager.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    activity.getMessageHelper().showWithIcon(0, text);
                }
            });
        }
    }

    /**
     * Handy static helper
     */
    public static void showErrorOnActivity(final BaseActivity activity, final String text) {
        if (activity != null) {
            FlipboardManager.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    activity.getMessageHelper().showError(text);
                }
            });
        }
    }

    private MessageToast(Context context, int iconRes, String text) {
        super(context);

        // Wrapping the layout in an owned FrameLayout lets hide() and show() toggle the whole
        // toast view at once.
        container = new FrameLayout(context);
        View.inflate(context, Layouts.message_toast, container);
        setView(container);

        icon = (ImageView) container.findViewById(ResIds.message_toast_icon);
        messageView = (TextView) container.findViewById(ResIds.message_toast_text);

        updateIcon(iconRes);
        setText(text);

        // The toast is centred vertically with no offsets.
        setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    }

    public MessageToast(Context context, String message) {
        this(context, 0, message);
    }

    public MessageToast(Context context) {
        // A toast created this way starts with no icon and null text.
        this(context, null);
    }

    private void updateIcon(int iconRes) {
        if (icon != null) {
            // 0 is the "no icon" value. GONE removes the icon's space, so the text is not
            // indented.
            if (iconRes != 0) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(iconRes);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The toast is not cancelled here. The container is hidden and the icon and text are cleared,
     * so the next show starts blank.
     */
    public void hide() {
        container.setVisibility(View.GONE);
        updateIcon(0);
        setText(null);
    }

    /**
     * Every show path ends here. The icon and text are replaced first, then show() reveals the
     * container.
     */
    public void showWithIcon(int icon, String msg) {
        updateIcon(icon);
        setText(msg);
        show();
    }

    /**
     * Shows a message with no icon
     */
    public void show(String msg) {
        showWithIcon(0, msg);
    }

    /**
     * Shows an info message
     */
    public void showInfo(String msg) {
        showWithIcon(Drawables.icon_info, msg);
    }

    /**
     * Shows an error message
     */
    public void showError(String msg) {
        showWithIcon(Drawables.icon_error, msg);
    }

    /**
     * Both setText overrides write to the layout's own TextView, because the base Toast text
     * setters expect the default Toast layout.
     */
    @Override
    public void setText(int resId) {
        if (messageView != null) {
            DisplayUtils.setTextResource(messageView, resId);
        }
    }

    @Override
    public void show() {
        super.show();
        // The container is made visible after super.show() because an earlier hide() may have left
        // it GONE.
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void setText(CharSequence s) {
        if (messageView != null) {
            DisplayUtils.setText(messageView, s);
        }
    }
}
