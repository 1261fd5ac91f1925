/*
 * Adjusts a WebView's page-driven browser UI. It supplies a fallback video poster and sends
 * error-level console messages to Crashlytics for debug users. New-window requests go through
 * handleUrl instead of opening a separate window. JavaScript alert, confirm and prompt dialogs are
 * shown only for flipboard.com hosts; the rest are cancelled and recorded as usage events.
 * Fullscreen custom views are dismissed as soon as they are shown.
 */
package flipboard.gui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import settings.BrowserSettings;

import flipboard.activities.BaseActivity;
import flipboard.model.FeedItem;
import flipboard.service.ConfigAccess;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.toolbox.usage.UsageEvent;

import resources.Drawables;
import resources.StringRes;

import app.util.DisplayUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FlipboardWebChromeClient extends WebChromeClient {

    private FeedItem feedItem;
    private String sourceId;

    public FlipboardWebChromeClient() {
        this(null, null);
    }

    /**
     * Subclasses supply the source id and item; the public no-argument constructor passes null for
     * both.
     */
    protected FlipboardWebChromeClient(String sourceId, FeedItem feedItem) {
        super();
        this.feedItem = feedItem;
        this.sourceId = sourceId;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // The platform's poster is used when it exists; otherwise the app drawable is decoded
        // through FlipboardManager's resources.
        Bitmap bitmap = super.getDefaultVideoPoster();
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(FlipboardManager.getInstance().getResources(), Drawables.default_video_poster);
        }
        return bitmap;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Only ERROR-level messages are logged, and only when the current user's uid is in the
        // config's debug users list. The super call still decides the return value, so default
        // console handling is unchanged.
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR && ConfigAccess.getConfig().getDebugUsers().contains(FlipboardManager.getInstance().getUser().uid)) {
            FirebaseCrashlytics.getInstance().log(String.format("FLWebChromeClient - onConsoleMessage - %s", consoleMessage.message()));
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onCreateWindow(final WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The hit test on the opening view identifies the link the user touched. With no hit
        // result, false is returned and no window is created.
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        if (hitTestResult == null) {
            return false;
        }
        String url = hitTestResult.getExtra();
        // When the touched link has a URL, it is routed through handleUrl in the original view's
        // context, and no new WebView is built.
        if (url != null) {
            handleUrl(url, webView.getContext(), webView);
        } else {
            // Without a URL, a temporary WebView is handed to the platform. Its first navigation
            // is intercepted, routed through handleUrl against the original view, and the
            // temporary view is destroyed.
            WebView newWebView = new WebView(webView.getContext());
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    handleUrl(url, webView.getContext(), webView);
                    view.destroy();
                    return true;
                }
            });

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            // Sending the message delivers the temporary view back to the WebView that requested
            // the window. The transport has no effect until this is sent.
            resultMsg.sendToTarget();
        }
        return true;
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        // Pages whose host is "flipboard.com" or a subdomain of it get the default dialog. For any other page,
        // the dialog is cancelled so the script continues, then logged; returning true marks it
        // handled.
        if (isFlipboardHost(url)) {
            return super.onJsAlert(webView, url, message, jsResult);
        } else {
            logBlockedDialog(url, "alert");
            jsResult.cancel();
            return true;
        }
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        // Follows the same host policy as onJsAlert.
        if (isFlipboardHost(url)) {
            return super.onJsConfirm(webView, url, message, jsResult);
        } else {
            logBlockedDialog(url, "confirm");
            jsResult.cancel();
            return true;
        }
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        // Follows the same host policy as onJsAlert, cancelling the prompt so the script receives
        // no value.
        if (isFlipboardHost(url)) {
            return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
        } else {
            logBlockedDialog(url, "prompt");
            jsPromptResult.cancel();
            return true;
        }
    }

    private static boolean isFlipboardHost(String url) {
        if (url != null) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            return host != null && (host.equals("flipboard.com") || host.endsWith(".flipboard.com"));
        }
        return false;
    }

    private static void logBlockedDialog(String url, String dialogType) {
        if (url != null) {
            // Only the part before the query string is logged
            url = url.split("\\?")[0];
        }
        // Each blocked dialog becomes one "block" event in the "alert" category, with the dialog
        // kind stored in display_style.
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.block, UsageEvent.EventCategory.alert);
        event.set(UsageEvent.CommonEventData.url, url);
        event.set(UsageEvent.CommonEventData.display_style, dialogType);
        event.submit();
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        // The custom view is passed to super and then immediately reported as hidden, so the page
        // leaves fullscreen mode right away.
        super.onShowCustomView(view, customViewCallback);
        customViewCallback.onCustomViewHidden();
    }

    private void handleUrl(String url, Context context, WebView webView) {
        // With the internal browser on, mailto links open an ACTION_SENDTO intent, or a toast if
        // no app resolves it. Other links are first offered to FlipboardUrlHandler. If it does not
        // handle them, they load in the given WebView. With the internal browser off, every link
        // goes to an ACTION_VIEW intent.
        if (BrowserSettings.useInternalBrowser()) {
            if (url.startsWith("mailto:")) {
                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(url));
                if (DisplayUtils.canResolveIntent(context, intent)) {
                    context.startActivity(intent);
                } else {
                    // This cast requires the context to be a BaseActivity.
                    MessageToast.showInfoOnActivity((BaseActivity) context, context.getString(StringRes.no_email_app));
                }
            } else if (!FlipboardUrlHandler.handleUrl(context, Uri.parse(url), "articleDetailView", null)) {
                webView.loadUrl(url);
            }
        } else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
