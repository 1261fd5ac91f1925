/*
 * WebViewClient for article pages. It times how long pages are viewed, tells a PageLoadListener
 * about page starts, views and redirects away from the item's URL, and serves requests from cached
 * or fetched bytes. Timing state (loadStartTime, visibleTime, pausedAt) is shared: onPageFinished
 * starts and ends a timed span, and markPaused and resumeTiming shift its start so that paused
 * time is left out. shouldOverrideUrlLoading routes links: non-web schemes, flipboard: links,
 * mailto, URLs FlipboardUrlHandler accepts, video links and app intents are handled outside the
 * WebView. awaitingAdjust decides whether leaving to another app calls onExternalNavigation.
 */
package flipboard.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.HttpUrl;
import okhttp3.MediaType;

import flipboard.activities.BaseActivity;
import flipboard.gui.FLWebView;
import flipboard.gui.MessageToast;
import flipboard.model.FeedItem;
import flipboard.service.ConfigAccess;
import flipboard.service.FeedItemValidator;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;

import ads.ErrorReporter;
import ads.VideoIntentHelper;

import app.util.DisplayUtils;

import res.StringRes;

import java.io.ByteArrayInputStream;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import json.ItemDebugger;

public class ArticleWebViewClient extends WebViewClient {

    public static final Logger log = Logger.create("FLWebViewClient");

    protected Context context;
    private String sourceUrl;
    /**
     * The public constructor always passes true, which enables error toasts in onReceivedError and
     * the missing-email-app toast.
     */
    private boolean showErrors;
    private final FeedItem item;
    /**
     * Read from config once at construction, so later config changes do not affect an existing
     * client.
     */
    private final boolean allowPreloaded;
    private final boolean allowImageSharing;
    /**
     * True when the current user's uid is on the config's debug user list. It turns on Crashlytics
     * breadcrumbs and turns off cached responses in shouldInterceptRequest.
     */
    private final boolean debug;

    public ArticleWebViewClient(Context context, String sourceUrl, FeedItem item) {
        this(context, sourceUrl, item, true);
    }

    /**
     * onPageViewed receives a duration in milliseconds, and onPageStarted2 receives whether the
     * WebView's original URL still matches the item.
     */
    public interface PageLoadListener {
        void onPageViewed(long timeActive);

        void onDeepLinkRedirect();

        void onPageStarted2(String url, boolean originalLoaded);

        void onVisibilityChanged(boolean isResumed);
    }

    /**
     * What an article screen hears about its web page: a page was loaded (and whether it is the
     * item's own page), whether the page can be shown in reader mode, and a link off the item's
     * page being entered and then viewed for some time.
     */
    public interface Callback {
        void onPageLoaded(String url, boolean isItemPage);

        void onReaderModeAvailable(boolean available);

        void onLinkEnter();

        void onLinkViewed(long timeSpent);
    }

    private static final Pattern videoPattern = Pattern.compile("(.*youtube.com/watch\\?v=.*)|(.*vimeo.com/.*\\d+)");

    private PageLoadListener listener;
    private boolean awaitingAdjust = true; // Stays true only while finished pages are adjust.com deep links or redirects.
    // Not set until page finished.
    private long loadStartTime = -1L;
    /**
     * Total milliseconds of all completed timed spans.
     */
    private long visibleTime = 0L;
    /**
     * Time of the last markPaused, or -1 when not paused.
     */
    private long pausedAt = -1L;

    private ArticleWebViewClient(Context context, String sourceUrl, FeedItem item, boolean showErrors) {
        super();
        debug = ConfigAccess.getConfig().getDebugUsers().contains(FlipboardManager.getInstance2().getUser().uid);
        this.context = context;
        this.showErrors = showErrors;
        this.sourceUrl = sourceUrl;
        this.item = item;
        this.allowPreloaded = ConfigAccess.getConfig().getAllowUsingPreloadedArticleContent();
        this.allowImageSharing = ConfigAccess.getConfig().getAllowSharingImageData();
        if (debug) {
            FirebaseCrashlytics.getInstance().log(String.format("FLWebViewClient - constructor - item: %s"
                    , ItemDebugger.toJson(item)));
        }
    }

    /**
     * Returns null when there is no content type or it names no charset. WebResourceResponse
     * accepts a null encoding.
     */
    private static String getCharsetName(MediaType contentType) {
        String charset = null;
        if (contentType != null) {
            Charset charsetDef = contentType.charset();
            if (charsetDef != null) {
                charset = charsetDef.name();
            }
        }
        return charset;
    }

    /**
     * Drops parameters. For example, "text/html; charset=utf-8" gives "text/html".
     */
    private static String getMimeType(MediaType contentType) {
        String mimeType = null;
        if (contentType != null) {
            String types = contentType.type();
            String subytpe = contentType.subtype();
            if (types != null && subytpe != null) {
                mimeType = types + "/" + subytpe;
            } else {
                mimeType = types;
            }
        }
        return mimeType;
    }

    /**
     * Falls back to "articleDetailView" when the URL is null or has no non-empty from parameter.
     */
    private static String getFromParam(Uri url) {
        String fromParam = null;
        if (url != null) {
            fromParam = url.getQueryParameter("from");
        }
        if (TextUtils.isEmpty(fromParam)) {
            fromParam = "articleDetailView";
        }
        return fromParam;
    }

    /**
     * Checks if the original url in the WebView is different than either the very original url
     * for the FeedItem, or the amp version of the url.
     * Returns false if either there is no original url for the WebView or there is no item.
     */
    private boolean isOriginalUrlDifferent(WebView view) {
        String originalUrl = view.getOriginalUrl();
        if (originalUrl != null && item != null) {
            return !(originalUrl.equals(item.getSourceURL()) || originalUrl.equals(item.getSourceAMPURL()));
        }
        return false;
    }

    /**
     * Checks only the encoded path, case-sensitively, so a query string does not hide the
     * extension. For example, "/img/a.jpg?w=100" is an image, but "/img/a.JPG" is not.
     */
    private static boolean isImageUrl(HttpUrl url) {
        String uri = url.encodedPath();
        return uri.endsWith("jpg") || uri.endsWith("jpeg") || uri.endsWith("png") || uri.endsWith("gif");
    }

    public long getVisibleTime() {
        return visibleTime;
    }

    /**
     * A second call before resumeTiming overwrites the earlier pause time.
     */
    public void markPaused() {
        pausedAt = System.currentTimeMillis();
    }

    /**
     * Moves the span start forward by the paused time, so that it drops out of the duration
     * measured in onPageFinished. Example: a span started at 1000, paused at 5000 and resumed at
     * 8000 now starts at 4000, so a finish at 10000 counts 6000 ms. Without an earlier markPaused
     * this does nothing.
     */
    public void resumeTiming() {
        if (pausedAt >= 0) {
            long elapsed = System.currentTimeMillis() - pausedAt;
            log.info("Site was paused for: %s ms", elapsed);
            // reset loadStartTime to account for paused time to be ignored
            if (loadStartTime >= 0) {
                loadStartTime = loadStartTime + elapsed;
            }
            pausedAt = -1L;
        }
    }

    /**
     * Image URLs are read from the image cache, and anything else is fetched through
     * ImageNetworkFetcher. A null result, meaning no data, no MIME type or empty content, lets the
     * caller fall back to the WebView's own loading. The counter is chosen by the response MIME
     * type: an HTML body of 2048 bytes adds 1 to preloadedDataUses and 2048 to preloadedDataItems.
     */
    private WebResourceResponse buildCachedResponse(HttpUrl url) {
        Pair<byte[], MediaType> data = null;
        if (isImageUrl(url)) {
            data = ImageLoader.createBuilder(context)
                    .load(url.toString()).fetchCachedBytes();
        } else {
            data = ImageNetworkFetcher.fetch(url.toString());
        }
        byte[] content = null;
        String mimeType = null;
        String encoding = null;
        if (data != null) {
            content = data.first;
            mimeType = getMimeType(data.second);
            encoding = getCharsetName(data.second);
        }
        WebResourceResponse result = null;
        if (content != null && mimeType != null && content.length > 0) {
            AtomicInteger uses = null;
            AtomicLong items = null;

            if (mimeType.startsWith("image")) {
                uses = FeedItemValidator.imageDataShares;
                items = FeedItemValidator.imageDataBytes;
            } else {
                uses = FeedItemValidator.preloadedDataUses;
                items = FeedItemValidator.preloadedDataItems;
            }
            uses.incrementAndGet();
            items.addAndGet(content.length);
            result = new WebResourceResponse(mimeType, encoding, new ByteArrayInputStream(content));
        }
        return result;
    }

    /**
     * The sign-out path casts the context to BaseActivity, so it requires an activity context. Any
     * other path goes to FlipboardUrlHandler with the link's from parameter.
     */
    protected boolean handleFlipboardUrl(String path, Uri url, WebView view) {
        if ("request-app-sign-out".equals(path)) {
            FlipboardManager.getInstance2().logoutAndRestart((BaseActivity) context);
            return true;
        }
        return FlipboardUrlHandler.handleUrl(context, url, getFromParam(url), null);
    }

    public void setListener(PageLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Called from shouldOverrideUrlLoading when a link is opened outside the WebView while
     * awaitingAdjust is still true. It does nothing here, so a subclass must override it to react.
     */
    public void onExternalNavigation() {
        // stub
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // Every resource URL is reported to the network manager, as are page URLs in
        // onPageStarted.
        FlipboardManager.getInstance2().getNetworkManager().trackUrl(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // log a view if we started timing it
        if (loadStartTime > -1L && item != null && view.getProgress() == 100) {
            // Counted only at full progress, so finishes of intermediate redirects don't end the
            // span. The reset keeps one start from being counted twice.
            long duration = System.currentTimeMillis() - loadStartTime;
            visibleTime += duration;
            if (listener != null) {
                listener.onPageViewed(duration);
            }
            loadStartTime = -1L;
        }
        // Once the first non-adjust page has finished, a full load whose original URL differs from
        // the item's source or AMP URL is treated as leaving the item's page. The listener is
        // told, and a new timed span starts.
        if (!awaitingAdjust && isOriginalUrlDifferent(view) && view.getProgress() == 100) {
            if (listener != null) {
                listener.onDeepLinkRedirect();
            }
            loadStartTime = System.currentTimeMillis();
        }
        HttpUrl pUrl = HttpUrl.parse(url);
        awaitingAdjust = (awaitingAdjust && pUrl != null &&
                "adjust.com".equals(pUrl.topPrivateDomain()) && (pUrl.queryParameterNames().contains("deep_link") || pUrl.queryParameterNames().contains("redirect")));
        if (debug) {
            FirebaseCrashlytics.getInstance().log(String.format("FLWebViewClient - onPageFinished - Url: %s", url));
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        FlipboardManager.getInstance2().getNetworkManager().trackUrl(url);
        if (listener != null) {
            // Also reports true when there is no item or no original URL yet.
            listener.onPageStarted2(url, !isOriginalUrlDifferent(view));
        }
        if (debug) {
            FirebaseCrashlytics.getInstance().log(String.format("FLWebViewClient - onPageStarted - Url: %s", url));
        }
    }

    /**
     * Errors for URLs other than the page currently shown, such as subresources, are only logged.
     * For the shown page, the view is blanked and a toast is shown, saying offline or page load
     * failed depending on connectivity, which needs an activity context.
     */
    @TargetApi(23)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        int errorCode = error.getErrorCode();
        String description = error.getDescription().toString();
        String url = request.getUrl().toString();
        log.info("Error code: %d - %s - %s", errorCode, description, url);
        if (debug) {
            FirebaseCrashlytics.getInstance().log(String.format("FLWebViewClient onReceivedError: %d Description: %s", errorCode, description));
        }
        if (showErrors && url.equals(view.getUrl())) {
            view.loadUrl("about:blank");
            if (!FlipboardManager.getInstance2().getNetworkManager().isConnected()) {
                MessageToast.showInfoOnActivity((BaseActivity) context, context.getResources().getString(StringRes.network_offline));
            } else {
                MessageToast.showInfoOnActivity((BaseActivity) context, context.getResources().getString(StringRes.page_load_failed));
            }
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (debug) {
            FirebaseCrashlytics.getInstance().log(String.format("FLWebViewClient onReceivedHttpError: %s", errorResponse.getReasonPhrase()));
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default WebViewClient handling cancels the load on an SSL error, so this override
        // only adds a breadcrumb.
        super.onReceivedSslError(view, handler, error);
        if (debug) {
            FirebaseCrashlytics.getInstance().log(String.format("FLWebViewClient onReceivedSslError: %s", error.toString()));
        }
    }

    /**
     * An unparseable URL is reported and skips the cache. The cache is tried when the network is
     * available, when preloaded content is allowed, or for an image URL when image sharing is
     * allowed, but never for debug users. Failures while building the response are reported rather
     * than thrown into the WebView, and the default implementation's null lets the WebView fetch
     * the URL itself.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        HttpUrl url = null;
        String urlString = request.getUrl().toString();
        try {
            url = HttpUrl.parse(urlString);
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, null);
        }

        boolean networkAvailable = !FlipboardManager.getInstance2().getNetworkManager().isOffline();
        boolean isImage = allowImageSharing && url != null && isImageUrl(url);
        boolean cacheWanted = networkAvailable || allowPreloaded || isImage;
        WebResourceResponse cached = null;
        if (!debug && cacheWanted && url != null) {
            try {
                cached = buildCachedResponse(url);
            } catch (Throwable throwable) {
                ErrorReporter.report(throwable, null);
            }
        }
        return cached != null ? cached : super.shouldInterceptRequest(view, urlString);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
        // Returning true stops the WebView from loading local file URLs.
        if (urlString.startsWith("file://")) {
            return true;
        }
        Uri url = Uri.parse(urlString);
        String scheme = url.getScheme();
        // Any scheme outside the web schemes ends with true, so the WebView never loads it itself,
        // whether or not it was handled.
        if (!FLWebView.WEB_SCHEMES.contains(scheme)) {
            boolean handled = false;
            if ("intent".equals(scheme)) {
                try {
                    Intent intent = Intent.parseUri(urlString, Intent.URI_INTENT_SCHEME);
                    // Adding BROWSABLE and clearing the component and selector keeps the page from
                    // naming an explicit target, so only activities that accept browsable links
                    // for this data can receive it.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    if (DisplayUtils.canResolveIntent(context, intent)) {
                        context.startActivity(intent);
                        handled = true;
                    } else {
                        // Only an http or https fallback is loaded, in this view. In that case
                        // handled stays false, so onExternalNavigation is not called.
                        String fallback = intent.getStringExtra("browser_fallback_url");
                        String fallbackScheme = fallback != null ? Uri.parse(fallback).getScheme() : null;
                        if ("http".equalsIgnoreCase(fallbackScheme) || "https".equalsIgnoreCase(fallbackScheme)) {
                            view.loadUrl(fallback);
                        } else {
                            // No handler and no http(s) fallback: the link is dropped but still
                            // counts as handled.
                            handled = true;
                        }
                    }
                } catch (URISyntaxException e) {
                    Logger.main.error(e);
                    MessageToast.showInfoOnActivity((BaseActivity) context, context.getString(StringRes.invalid_link));
                    handled = true;
                }
            } else if (FLWebView.EXTERNAL_SCHEMES.contains(scheme)) {
                DisplayUtils.openUri(context, url.toString());
                handled = true;
            }
            // onExternalNavigation runs only for links actually sent elsewhere while the flag
            // still holds.
            if (handled && awaitingAdjust) {
                onExternalNavigation();
            }
            return true;
        }

        if (urlString.startsWith("flipboard:")) {
            // "flipboard:" is 10 characters, so "flipboard:request-app-sign-out" gives the path
            // "request-app-sign-out". The handler's result is ignored, and the link still counts
            // as handled.
            handleFlipboardUrl(urlString.substring(10), url, view);
        } else if (urlString.startsWith("mailto:")) {
            // Without an email app the link is dropped, and a toast appears only when showErrors
            // is set.
            Intent i = new Intent(Intent.ACTION_SENDTO);
            i.setType("text/html");
            i.setData(Uri.parse(urlString));
            if (DisplayUtils.canResolveIntent(context, i)) {
                context.startActivity(i);
            } else if (showErrors) {
                MessageToast.showInfoOnActivity((BaseActivity) context, context.getString(StringRes.no_email_app));
            }
        } else if (FlipboardUrlHandler.handleUrl(context, url, "detail", null)) {
            // Handled by FlipboardUrlHandler
        } else if (videoPattern.matcher(urlString).find()) {
            // The item's section and item ids are passed when an item is present, and null
            // otherwise.
            String sectionId = item != null ? item.getSectionID() : null;
            String feedItemId = item != null ? item.getIdString() : null;
            VideoIntentHelper.launchVideo(context, sectionId, null, feedItemId, null, urlString, "detail", false, false, null, null);
        } else {
            // When there is no app intent, or starting it throws, this returns false so the
            // WebView loads the URL itself.
            Intent intent = DisplayUtils.createAppIntent(context, urlString, FlipboardManager.getInstance2().getResources().getString(StringRes.app_package), ConfigAccess.getConfig().getWebViewAppIntentBlacklist());
            if (intent != null) {
                try {
                    context.startActivity(intent);
                    if (awaitingAdjust) {
                        onExternalNavigation();
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return false;
        }
        // Each branch above that opened or dropped the link ends here, so the WebView does not
        // load it.
        return true;
    }
}
