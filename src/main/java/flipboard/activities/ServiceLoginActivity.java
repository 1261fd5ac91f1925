/*
 * Signs the user in to one configured service, chosen by the "service" intent extra. onCreate
 * reads the extras and looks up the service config, then takes one of three paths. It uses a
 * YouTubeAuth flow when the service is youtube and Google Play services are available, a native
 * username and password form when the config's authenticationMode is "native", and otherwise a web
 * view that loads the server's login or subscribe page. Each path ends in onLoginSuccess, which
 * records usage, sets RESULT_OK and passes the user info to the manager with a SocialLoginCallback
 * that later opens a section and finishes this activity.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

import rx.NoOpObserver;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import flipboard.gui.FLWebView;
import flipboard.gui.MessageToast;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.io.SessionCookieStore;
import flipboard.model.ConfigService;
import flipboard.model.UserInfo;
import flipboard.service.ConfigAccess;
import flipboard.service.DialogHelper;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.UserSession2;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Logger;

import ads.HelpLauncher;
import ads.SignInHelper;

import ji.Layouts;
import ji.ResIds;
import ji.StringRes;

import json.ItemDebugger;

import io.reactivex.rxjava3.schedulers.Schedulers;

import uj.AuthCallback;
import uj.YouTubeAuth;

import app.util.DisplayUtils;
import app.util.Strings;
import app.util.UrlCodec;

public class ServiceLoginActivity extends BaseActivity implements TextWatcher {

    public static Logger log3 = Logger.create("servicelogin");

    /**
     * The two fields and loginButton are assigned only by showNativeLoginForm, so they stay null
     * on the web and youtube paths.
     */
    private EditText usernameField;
    private EditText passwordField;
    private Button loginButton;
    /**
     * Assigned only by loadLoginPage; onBackPressed uses its null state to tell whether web
     * history navigation applies.
     */
    private FLWebView webView;

    /**
     * Uptime of the last back press that passed the debounce check in onBackPressed.
     */
    private long lastBackPressMillis;
    private String usageOpenedFrom;
    /**
     * Set only on the youtube path; onActivityResult forwards results to it only when it is
     * non-null.
     */
    private YouTubeAuth youtubeAuth;
    /**
     * Optional token from the intent that loadLoginPage appends to the login URL as a token query
     * parameter.
     */
    private String loginToken;

    /**
     * Service id from the intent; onCreate closes the activity when it is missing.
     */
    String serviceName;
    private String serviceHost;
    /**
     * When true, loadLoginPage builds the subscribe URL instead of the login URL.
     */
    private boolean subscribe;
    private String thanksEntryPoint;
    /**
     * When set, SocialLoginCallback opens this section after login in preference to the section
     * the login returns.
     */
    private String entrySectionId;
    private ConfigService serviceConfig;
    /**
     * Section produced by the login, written by SocialLoginCallback.SectionLoadTask just before
     * applySectionAndFinish reads it.
     */
    Section section;

    /**
     * Static accessor through which SocialLoginCallback reads the private entrySectionId.
     */
    static String getEntrySectionId(ServiceLoginActivity loginActivity) {
        return loginActivity.entrySectionId;
    }

    /**
     * Both text fields report to afterTextChanged, which enables the button only when both are
     * non-empty. The button then runs performNativeLogin with this service. The soft keyboard is
     * requested visible so typing can start at once.
     */
    private void showNativeLoginForm(final ConfigService service) {
        setContentView(Layouts.service_login_native);
        FLToolbar toolbar = (FLToolbar) findViewById(ResIds.toolbar);
        toolbar.setTitle(service.getName());
        setSupportActionBar(toolbar);
        usernameField = (EditText) findViewById(ResIds.username);
        usernameField.addTextChangedListener(this);
        passwordField = (EditText) findViewById(ResIds.password);
        passwordField.addTextChangedListener(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        loginButton = (Button) findViewById(ResIds.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performNativeLogin(service);
            }
        });

        findViewById(ResIds.help_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpLauncher.launch(ServiceLoginActivity.this);
            }
        });
    }

    @Override
    public String getScreenName() {
        return "service_login";
    }

    // Sizes the login page from the service's configured tablet dimensions (in dp).
    private void applyTabletDimensions() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The block runs only when a portrait width or height is configured. The landscape values
        // are then used in landscape without a check of their own.
        if (serviceConfig.loginPageTabletPortraitWidth > 0 || serviceConfig.loginPageTabletPortraitHeight > 0) {
            int tabletWidth, tabletHeight;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                tabletWidth = serviceConfig.loginPageTabletPortraitWidth;
                tabletHeight = serviceConfig.loginPageTabletPortraitHeight;
            } else {
                tabletWidth = serviceConfig.loginPageTabletLandscapeWidth;
                tabletHeight = serviceConfig.loginPageTabletLandscapeHeight;
            }
            // Resizes the first child of the content view and does nothing if either is missing.
            ViewGroup layoutContainer = (ViewGroup) getContentView();
            if (layoutContainer != null) {
                View loginLayout = layoutContainer.getChildAt(0);
                if (loginLayout != null) {
                    ViewGroup.LayoutParams options = loginLayout.getLayoutParams();
                    // A zero dimension means wrap content, and any other value is converted from
                    // dp to pixels. For example, 500 dp at density 2.0 gives 1000 px.
                    if (tabletWidth == 0) {
                        options.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        options.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabletWidth, displayMetrics);
                    }
                    if (tabletHeight == 0) {
                        options.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        options.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabletHeight, displayMetrics);
                    }
                }
            }
        }
    }

    private void loadLoginPage() {

        // On non-TV devices the page fills the window; on TV it sits in a dialog-style window
        // sized to its content or to the configured dimensions.
        if (!FlipboardManager.getInstance().isTv()) {
            setContentView(Layouts.service_login_web);
            getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            setContentView(Layouts.service_login_web_dialog);
            getWindow().setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            applyTabletDimensions();
        }

        interceptEnabled = false;

        final UserSession2 session = appManager.getUserSession();
        String url;
        if (subscribe) {
            url = appManager.getAccountsHolder().buildSubscribeUrl(session, serviceName, thanksEntryPoint);
        } else {
            url = appManager.getAccountsHolder().buildLoginServiceUrl(session, serviceName, thanksEntryPoint, serviceHost);
        }
        // Adds the token as the first or an extra query parameter: a URL already holding ?a=1 gets
        // &token=T, and a URL with no query gets ?token=T.
        if (loginToken != null) {
            url = Strings.format(url.contains("?") ? "%s&token=%s" : "%s?token=%s", url, loginToken);
        }
        log3.debug("login: %s -> %s", serviceName, url);

        webView = (FLWebView) findViewById(ResIds.web_view);
        WebSettings settings = webView.getSettings();
        // Keeps typed credentials and form input out of the web view's storage, and skips the
        // cache so each load is fetched again.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (ConfigAccess.getConfig().getModifyUserAgentForTabletServiceLogin()) {
            // Report a mobile browser in the user agent.
            String userAgent = settings.getUserAgentString();
            if (userAgent != null) {
                // The negative lookbehind replaces only a Safari that Mobile does not already
                // precede, so an agent that already says Mobile Safari is left unchanged.
                settings.setUserAgentString(userAgent.replaceAll("(?<!Mobile )Safari", "Mobile Safari"));
            }
        }

        // Clears the web view's cookies and then copies in every cookie from the app's HTTP client
        // jar, so the page sees the same session as the API calls. The cast requires that jar to
        // be a SessionCookieStore, and flush stores the cookies before loadUrl runs.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.setAcceptCookie(true);
        List<Cookie> cookies = ((SessionCookieStore) FlipboardManager.getInstance().getNetworkManager().getHttpClient().cookieJar()).getCookies();
        for (Cookie cookie : cookies) {
            cookieManager.setCookie(cookie.domain(), cookie.toString());
        }
        cookieManager.flush();

        final BaseActivity activity = this;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the dialog tagged loading that is shown before navigations, but only
                // while the activity is resumed.
                log3.debug("page end: %s", url);
                if (resumed) {
                    DialogHelper.dismissDialogSafely(activity, "loading");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // While resumed, each started page URL is reported to the network manager.
                log3.debug("page start: %s", url);
                if (resumed) {
                    FlipboardManager.getInstance().getNetworkManager().notifyUrlLoading(url);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the web view from loading the URL itself, and false lets it
                // load normally.
                if (!resumed) {
                    // Ignore the request while the activity is not resumed.
                    return true;
                }
                log3.debug("loading: %s", url);
                // Links that open another app load no page here, so nothing would dismiss the dialog.
                if (!url.startsWith("flipboard://openUrl?url=") && !url.startsWith("market:")) {
                    DialogHelper.showLoadingDialog(activity);
                }
                // The yoyo URL carries the login result as URL-encoded JSON, parsed into UserInfo.
                // Success goes to onLoginSuccess, and error code 1103 is logged as a cancel and
                // closes the activity. Any other failure shows the server's displaymessage, or the
                // default failure text when that is null, in an error dialog.
                if (url.startsWith("flipboard://yoyo?json=")) {
                    String encodedJson = url.substring("flipboard://yoyo?json=".length());
                    String json = UrlCodec.decode(encodedJson);
                    UserInfo result = ItemDebugger.fromJson(json, UserInfo.class);
                    if (result.success) {
                        onLoginSuccess(result.get());
                    } else if (result.errorcode == 1103) {
                        log3.debug("%s: login was canceled: %s", serviceName, result);
                        finish();
                    } else {
                        String errorMessage = result.displaymessage;
                        if (errorMessage == null) {
                            errorMessage = getResources().getString(StringRes.login_failed_message);
                        }
                        String title = getString(StringRes.login_failed_title);
                        DialogHelper.showErrorDialog(activity, title, errorMessage, true);
                    }
                    return true;
                } else if (url.startsWith("flipboard://openUrl?url=")) {
                    Uri uri = Uri.parse(url);
                    String externalUrl = uri.getQueryParameter("url");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
                    startActivity(intent);
                    return true;
                } else if ("nytimes".equals(serviceName)) {
                    return handleNytimesRedirect(url, session);
                } else if (url.startsWith("market:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setType("text/html");
                    intent.setData(Uri.parse(url));
                    if (DisplayUtils.canResolveIntent(ServiceLoginActivity.this, intent)) {
                        finish();
                        startActivity(intent);
                        return true;
                    }
                }
                return false;
            }
        });
        // Shown before the first load and closed by onPageFinished.
        DialogHelper.showLoadingDialog(this);
        log3.debug("load url %s", url);
        webView.loadUrl(url);
    }

    /**
     * Common end of every login path. It records a login usage event with the service and where
     * the screen was opened from, sets RESULT_OK for the caller and removes the service's existing
     * sections. It then asks the manager to log in with the new user info, and SocialLoginCallback
     * decides what to open before finishing.
     */
    protected void onLoginSuccess(UserInfo userInfo) {
        UsageEvent.create(UsageEvent.EventAction.login, UsageEvent.EventCategory.social)
                .set(UsageEvent.CommonEventData.target_id, serviceName)
                .set(UsageEvent.CommonEventData.nav_from, usageOpenedFrom)
                .submit();
        setResult(RESULT_OK);
        appManager.removeServiceSections(serviceName);
        appManager.loginWithService(serviceName, userInfo, "social_login", new SocialLoginCallback(this));
    }

    /**
     * Returns true only when the path ends in success.html and the query has an NYT-S parameter.
     * The whole query string is then passed as the url parameter of the nytimes callback URL,
     * which loads in the same web view. Null, unparsable and other URLs return false and load
     * normally.
     */
    protected boolean handleNytimesRedirect(String url, UserSession2 session) {
        // Forward the success page to the nytimes callback instead of opening it.
        if (url == null) {
            return false;
        }
        HttpUrl parsedUrl = HttpUrl.parse(url);
        if (parsedUrl != null && parsedUrl.encodedPath().endsWith("success.html")) {
            if (parsedUrl.queryParameterNames().contains("NYT-S")) {
                url = appManager.getAccountsHolder().buildUrl("/v1/users/nytimesCallback", session, "url", parsedUrl.query());
                webView.loadUrl(url);
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the keyboard, shows the authenticating dialog and sends the typed credentials. Both
     * listener outcomes run through runWhenReady, which closes that dialog and shows a message,
     * and success goes on to onLoginSuccess.
     */
    void performNativeLogin(ConfigService service) {
        DisplayUtils.hideKeyboard(this);
        final ServiceLoginActivity activity = this;
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        DialogHelper.showAuthenticatingDialog(this);
        appManager.getAccountsHolder().login(appManager.getUserSession(), service, username, password, new FlapClient.LoginListener() {
            @Override
            public void onLoginError(int errorCode, int statusCode, final String errorMessage) {
                appManager.runWhenReady(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.dismissDialogSafely(activity, "authenticating");
                        getMessageHelper().showError(getString(StringRes.native_login_failed));
                    }
                });
            }

            @Override
            public void onSuccess(final UserInfo userInfo) {
                appManager.runWhenReady(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.dismissDialogSafely(activity, "authenticating");
                        getMessageHelper().showInfo(getString(StringRes.native_login_succeeded));
                        onLoginSuccess(userInfo.get());
                        log3.debug("native login, service: %s", serviceName);
                    }
                });
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {
        CharSequence user = usernameField.getText();
        CharSequence pass = passwordField.getText();
        // Both fields must be non-empty; for example, a typed username with an empty password
        // keeps the button disabled.
        boolean show = (user != null && user.length() > 0) && (pass != null && pass.length() > 0);
        loginButton.setEnabled(show);
    }

    /**
     * Only afterTextChanged matters here, so the other two TextWatcher callbacks are empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after super.onCreate, no login UI is set up.
        if (isFinishing()) {
            return;
        }
        Intent intent = getIntent();
        serviceName = intent.getStringExtra("service");
        serviceHost = intent.getStringExtra("service_host");
        subscribe = intent.getBooleanExtra("subscribe", false);
        thanksEntryPoint = intent.getStringExtra("extra_entry_point_for_thanks_login");
        entrySectionId = intent.getStringExtra("extra_entry_section_id");
        usageOpenedFrom = intent.getStringExtra("extra_usage_login_opened_from");
        loginToken = intent.getStringExtra("extra_query_parameter_token");
        // Without a service name, or a config for it, there is nothing to sign in to, so the
        // activity closes. The code below relies on both being non-null.
        if (serviceName == null) {
            Logger.main.info("missing service for LoginActivity");
            finish();
            return;
        }
        serviceConfig = appManager.getConfigServiceById(String.valueOf(serviceName));
        if (serviceConfig == null) {
            Logger.main.info("No service config in LoginActivity for service=%s", serviceName);
            finish();
            return;
        }

        // The youtube Google sign-in flow is used only when Play services report SUCCESS.
        // Otherwise youtube falls through to the config-driven native or web login below.
        if( "youtube".equals(serviceName) && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {
            youtubeAuth = new YouTubeAuth(this, YouTubeAuth.Provider.YouTube, 3242, new AuthCallback() {
                @Override
                public void onTokenReceived(String provider, String accessToken, String refreshToken, String id) {
                    // The received tokens are exchanged for user info on an io thread. A result
                    // whose success is false throws with its errormessage, and onError shows the
                    // failure dialog only while the activity is resumed.
                    FlipboardManager.getInstance().getFlapClient().getApi().loginWithToken(serviceName, accessToken, refreshToken)
                            .subscribeOn(Schedulers.io()).subscribe(new NoOpObserver<UserInfo>() {
                                @Override
                                public void onValue(UserInfo result) {
                                    if( ! result.success) {
                                        throw new RuntimeException(result.errormessage);
                                    }
                                    onLoginSuccess(result);
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    if (isResumed()) {
                                        DialogHelper.showErrorDialog(ServiceLoginActivity.this,
                                                getString(StringRes.login_failed_title),
                                                getString(StringRes.login_failed_message),
                                                true);
                                    }
                                }
                            });
                }

                @Override
                public void onAuthError(SignInHelper.SignInMethod fail) {
                    MessageToast.showInfoOnActivity(ServiceLoginActivity.this, getResources().getString(StringRes.sign_in_error));
                    finish();
                }

                @Override
                public void onAuthFailed(String providerName, String errorMessage, String rawError) {
                    if (isResumed()) {
                        DialogHelper.showErrorDialog(ServiceLoginActivity.this,
                                getString(StringRes.login_failed_title),
                                errorMessage,
                                true);
                    }
                }
            });
            // The flow starts at once, and its activity results come back through
            // onActivityResult.
            youtubeAuth.start(this);
        } else {
            // Any authenticationMode other than native, including null, uses the web login page.
            boolean nativeLogin = serviceConfig.authenticationMode != null && serviceConfig.authenticationMode.equals("native");
            if (nativeLogin) {
                showNativeLoginForm(serviceConfig);
            } else {
                loadLoginPage();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null) {
            // Go back in the web view, ignoring back presses less than 400ms apart.
            long now = SystemClock.uptimeMillis();
            // A press within 400 ms of the last accepted one, or while the manager is busy, takes
            // the default back action instead of web navigation. For example, presses at 1000 and
            // 1300 ms: the first goes back a page, the second closes the screen. A web view with
            // no history also falls through.
            if (!appManager.isBusy() && now - lastBackPressMillis >= 400L) {
                lastBackPressMillis = now;
                if (webView.canGoBack()) {
                    webView.goBack();
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the configured login page size for the new orientation.
        applyTabletDimensions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when the youtube flow was started.
        if(youtubeAuth != null) {
            youtubeAuth.handleActivityResult(this, requestCode, resultCode, data);
        }
    }
}
