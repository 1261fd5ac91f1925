/*
 * Builds Flap request URLs and runs Flap API calls as background tasks that report back through
 * callbacks. Each public call creates a task object from an ApiTask subclass, stores its inputs in
 * fields through a setup method, and calls start, which runs perform on an RxJava io thread.
 * perform builds a URL with buildUrl, sends it with the shared OkHttp client and turns the JSON
 * reply into onSuccess or onError. The query from buildUrl carries user, device, locale and app
 * fields, followed by the caller's key/value parameters. Tasks that send their own request clear
 * their callback in a finally block, and RetryRequest retries at most twice on 5xx replies.
 */
package flipboard.service;

import android.content.Context;

import app.experiments.Experiments;

import ads.SocialUtils;

import flipboard.model.AdMetricValues;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FlintObject;
import flipboard.model.Magazine;
import flipboard.model.SectionListResult;
import flipboard.model.UserInfo;

import flipboard.util.Logger;

import json.ItemDebugger;

import app.di.LocaleOverride;

import rx.NoOpObserver;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.util.CollectionUtils;
import app.util.DisplayUtils;
import app.util.Strings;
import util.UrlEncoder;

import app.variant.VariantFlags;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class FlapClient {
    /**
     * Shared "flap" logger used by the request classes for URLs, retries and errors.
     */
    public static final Logger log = Logger.getLogger("flap");
    /**
     * Captured once at construction; buildUrl and buildUserUrl read udid and tuuid from it, while
     * other values are fetched through getInstance() at call time.
     */
    private final FlipboardManager manager = FlipboardManager.getInstance();

    /**
     * Holds the device type reported by FlipboardManager when this client is built.
     */
    public final String baseUrl;

    /**
     * Set from FlapBaseUrlOverride.getBaseUrl() in the constructor and written first into every
     * URL buildUrl makes, so it is the prefix in front of each request path.
     */
    private String userAgent;
    /**
     * Kept so RetryRequest can ask DisplayUtils for the User-Agent base string.
     */
    final Context context;

    /**
     * builds an HTTP request URL for a Flap request.
     * @param path the REST endpoint for the request
     * @param account the user account doing the request
     * @param parameters additional parameters to append to the URL. The
     * elements must be alternating key / value with the value converted using
     * .toString(); arrays and lists add one entry per element. A Boolean in
     * front of a key / value pair makes that pair conditional.
     * @return the full request URL
     */
    public String buildUrl(String path, UserSession2 account, Object... parameters) {
        // Every value is read fresh on each call, so a change of locale, job id or app mode shows
        // up in the next URL without rebuilding this client.
        String locale = LocaleOverride.getAppLocale();
        String cgLocale = ContentGuideManager.getContentGuideLocale();
        String jobId = FlipboardManager.getInstance().getNetworkManager().getJobId();
        String appLanguage = Locale.getDefault().getLanguage();
        String clientApp = FlipboardManager.getInstance().isBriefingPlus() ? "briefingplus" : "flipboard";

        StringBuilder url = new StringBuilder(128);
        url.append(userAgent);
        url.append(path);
        url.append("/");
        // A null account yields uid "0", used both as the path segment and as the userid field;
        // e.g. path "/v1/users/services" and uid 42 give the prefix followed by
        // "/v1/users/services/42?userid=42&udid=...".
        String userName = String.valueOf(account != null ? account.uid : 0);
        url.append(userName);
        // Device, language, locale and content-guide locale are URL-encoded because they can hold
        // spaces or symbols; the title scale is printed with one decimal, so a scale of 1 appears
        // as "screensize=1.0".
        url.append(Strings.format("?userid=%s&udid=%s&tuuid=%s&ver=%s&device=%s&lang=%s&locale=%s&screensize=%.1f&locale_cg=%s&app=%s",
                userName,
                manager.getUdid(),
                manager.getTuuid(),
                FlipboardManager.getInstance().getFlapClient().getVersionName(),
                UrlEncoder.encode(FlipboardManager.getInstance().getFlapClient().getDeviceName()),
                UrlEncoder.encode(appLanguage),
                UrlEncoder.encode(locale),
                FlipboardManager.getInstance().getTitleScale(),
                UrlEncoder.encode(cgLocale),
                clientApp));
        // The job id goes in after the fixed fields and before the caller's parameters.
        url.append(String.format("&jobid=%s", jobId));

        // The ngl variant marker is added only when that build flag is set.
        if (VariantFlags.isNgl()) {
            url.append("&variant=ngl");
        }

        // Caller parameters come last, each prefixed with "&", because the query already starts
        // with "?userid=".
        return appendParams(url, parameters);
    }

    /** Which app the requests are made for: "briefingplus" when signed in to it, else "flipboard". */
    public String getAppMode() {
        return FlipboardManager.getInstance().isBriefingPlus() ? "briefingplus" : "flipboard";
    }

    /**
     * Appends alternating key/value entries by the rules in buildUrl's doc: keys are appended
     * through toString() without encoding, values are URL-encoded, and a null value drops its
     * whole pair. The index moves twice per pair, once when the key is read and once in the loop
     * header, so after the key read parameters[i] is the value.
     */
    private String appendParams(StringBuilder url, Object[] parameters) {
        for (int i=0; i < parameters.length; i++) {
            Object key = parameters[i++];
            // A Boolean acts as a condition only where a key is expected; in value position, as in
            // buildSubscribeUrl's "subscribe", true, it is written out as "true".
            if (key instanceof Boolean) {
                // this is a conditional parameter pair. If the boolean is true
                // then consume 2 more parameters (key, value). Otherwise skip
                // over them.
                if (Boolean.FALSE.equals(key)) {
                    // Trace for (false, "k", "v", "x", "y"): the key read leaves i at 1, this step
                    // makes it 2 and the loop header makes it 3, so "k" and "v" are skipped and
                    // "x" is read as the next key.
                    i += 1;
                    continue;
                } else {
                    // For a true flag the next entry is the real key and i now points at its
                    // value; (true, "k", "v") yields "&k=v".
                    key = parameters[i++];
                }
            }
            // Once condition flags are removed the entries must pair up, since an odd count reads
            // past the end of the array and throws ArrayIndexOutOfBoundsException.
            Object value = parameters[i];
            if (value != null) {
                // Arrays and lists repeat the key once per element, e.g. "email" with a list of
                // "a" and "b" gives "&email=a&email=b"; each element must be non-null because
                // toString() is called on it.
                if (value instanceof Object[]) {
                    Object[] values = (Object[]) value;
                    for (Object arrayElem : values) {
                        url.append("&");
                        url.append(key);
                        url.append('=');
                        url.append(UrlEncoder.encode(arrayElem.toString()));
                    }
                } else if (value instanceof List) {
                    Iterator iter = ((List) value).iterator();
                    while (iter.hasNext()) {
                        Object arrayElem = iter.next();
                        url.append("&");
                        url.append(key);
                        url.append('=');
                        url.append(UrlEncoder.encode(arrayElem.toString()));
                    }
                } else {
                    url.append("&");
                    url.append(key);
                    url.append('=');
                    url.append(UrlEncoder.encode(value.toString()));
                }
            }
        }
        return url.toString();
    }

    /**
     * Runs a FollowListRequest for the signed-in user taken from FlipboardManager against the
     * suggested-follows-from-email endpoint.
     */
    public void fetchSuggestedFollowsFromEmail(String serviceUserId, List<String> emailAddresses, String service, final ResponseCallback<Map<String, Object>> listener) {
        new FollowListRequest(FlipboardManager.getInstance().getUser()).setupFromEmails(serviceUserId, emailAddresses, service, listener);
    }

    /**
     * The service's subsectionMethodName becomes the request path and the reply arrives as a
     * parsed SectionListResult; service must be non-null.
     */
    public void fetchLists(UserSession2 account, final ConfigService service, String pageKey, final SectionListCallback listener) {
        new ListsRequest(account).setup(service.subsectionMethodName, pageKey, listener);
    }

    /**
     * The host parameter's key is built from the service name, so service "svc" sends
     * "svc_host=<host>", and a null host drops that pair. This only returns a URL; nothing is
     * sent.
     */
    public String buildLoginServiceUrl(UserSession2 account, String service, String authorizationType, String host) {
        return buildUrl("/v1/users/services", account,
                "loginService", service,
                "entrypoint", authorizationType,
                service.concat("_host"), host);
    }

    /**
     * The Boolean true sits in value position here, so it is sent as "subscribe=true" and is not a
     * condition flag.
     */
    public String buildSubscribeUrl(UserSession2 account, String service, String entrypoint) {
        return buildUrl("/v1/users/services", account,
                "loginService", service,
                "subscribe", true,
                "entrypoint", entrypoint);
    }

    /**
     * Unlike buildUrl, endpoint is the whole base with no prefix or uid path segment, userid is
     * added only for a logged-in account, and the content-guide locale, app and job id fields are
     * left out. account must be non-null because isLoggedOut() is called on it.
     */
    public String buildUserUrl(String endpoint, UserSession2 account, Object... parameters) {
        StringBuilder url = new StringBuilder(128);
        url.append(endpoint);
        // include these trackables on every request
        String locale = LocaleOverride.getAppLocale();
        String appLanguage = Locale.getDefault().getLanguage();
        url.append(Strings.format("?udid=%s&tuuid=%s&ver=%s&device=%s&lang=%s&locale=%s&screensize=%.1f",
                manager.getUdid(),
                manager.getTuuid(),
                FlipboardManager.getInstance().getFlapClient().getVersionName(),
                UrlEncoder.encode(FlipboardManager.getInstance().getFlapClient().getDeviceName()),
                UrlEncoder.encode(appLanguage),
                UrlEncoder.encode(locale),
                FlipboardManager.getInstance().getTitleScale()));

        if (!account.isLoggedOut()) {
            url.append("&userid=");
            url.append(account.uid);
        }

        return appendParams(url, parameters);
    }

    /**
     * Builds a cache key from the action, the language, the locale and the app version.
     */
    public String buildCacheKey(String action) {
        String locale = LocaleOverride.getAppLocale();
        String language = Locale.getDefault().getLanguage();
        // E.g. action "feed", language "en" and locale "en_US" give "feed-en-en_US-" followed by
        // the version name, so a change in any of these parts leads to a different key.
        return action + "-" + language + "-" + locale + "-" + FlipboardManager.getInstance().getFlapClient().getVersionName();
    }

    /**
     * Shared send-and-parse step for tasks whose reply is a JSON map with a success flag; it runs
     * synchronously on the calling task's io thread.
     */
    void postForm(ResponseCallback<Map<String, Object>> callback, String url, ApiTask task) {
        performRequest(callback, url, task, false);
    }

    /**
     * Sends url with no request body, so OkHttp issues a GET and all data travels in the query.
     * Non-200 gives onError with the status message; a map with success true gives onSuccess;
     * success false or missing gives onError with the server's errormessage, which may be null; an
     * empty parse gives a null-response error; an IOException is logged, then reported.
     */
    void performRequest(ResponseCallback<Map<String, Object>> callback, String url, ApiTask task, boolean unusedFlag) {
        try {
            Response response = FlipboardManager.getInstance().getNetworkManager().getHttpClient().newCall(FlipboardManager.getInstance().getNetworkManager().newRequestBuilder()
                    .url(url)
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .build()).execute();
            // The body is never read on this path, so the response is closed here to free the
            // connection.
            if (response.code() != 200) {
                response.close();
                callback.onError("Unexpected response from flap: " + response.message());
                return;
            }
            Map result = ItemDebugger.fromJson(FlipboardManager.getInstance().getNetworkManager().getBody(response), Map.class);
            if (result != null) {
                // A missing "success" key counts as false.
                if (CollectionUtils.getBoolean(result, "success", false)) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(CollectionUtils.getString(result, "errormessage", null));
                }
            } else {
                callback.onError("Unexpected null response for: " + url);
            }
        } catch (IOException ex) {
            log.error(ex);
            callback.onError("unexpected exception: " + ex);
        }
    }

    /**
     * Same FollowListRequest as the email variant but with an explicit endpoint, page key and
     * staff-picks flag; a null or empty service name keeps the default "flipboard".
     */
    public void fetchFollowList(String serviceUserId, String pageKey, final FollowListEndpoint endpoint, boolean staffPicks, String service, final ResponseCallback<Map<String, Object>> listener) {
        new FollowListRequest(FlipboardManager.getInstance().getUser()).setup(serviceUserId, pageKey, endpoint, staffPicks, service, listener);
    }

    /**
     * section is passed along, but ShareRequest keeps only the account and the item.
     */
    public void share(final UserSession2 account, final Section section, final FeedItem item, final ResponseCallback<Map<String, Object>> listener) {
        new ShareRequest(account, section, item).setup(listener);
    }

    /**
     * The flag picks like or unlike; a reply asking for a relogin goes to
     * listener.launchServiceLogin instead of onError.
     */
    public void likeItem(UserSession2 account, boolean like, final Section section, FeedItem item, ServiceLoginLauncher listener) {
        new LikeRequest(account, section, item).setup(like, listener);
    }

    /**
     * An empty collection sends nothing and the listener is never called, so callers must not wait
     * on it in that case.
     */
    public void markRead(UserSession2 account, String sectionIdentifier, String service, Collection<FeedItem> items, final ResponseCallback<Map<String, Object>> listener) {
        if (items.size() > 0) {
            new SocialRequest(account).markRead(sectionIdentifier, service, items, listener);
        }
    }

    /**
     * Same empty-collection rule as markRead; no service is sent for unread.
     */
    public void markUnread(UserSession2 account, String sectionIdentifier, Collection<FeedItem> items, final ResponseCallback<Map<String, Object>> listener) {
        if (items.size() > 0) {
            new SocialRequest(account).markUnread(sectionIdentifier, items, listener);
        }
    }

    /**
     * A null item clears the magazine cover instead of setting one.
     */
    public void promoteToCover(UserSession2 account, String magazineTarget, FeedItem item, final ResponseCallback<Map<String, Object>> listener) {
        new CoverItemRequest(account).setup(magazineTarget, item, listener);
    }

    /**
     * Runs for the signed-in user from FlipboardManager, not for a passed account.
     */
    public void removeContributor(String magazineTarget, String contributorId, final ResponseCallback<Map<String, Object>> listener) {
        new RemoveContributorRequest(FlipboardManager.getInstance().getUser()).setup(magazineTarget, contributorId, listener);
    }

    /**
     * Returns the started task; the reply arrives only through listener.
     */
    public RemoveItemRequest removeItemFromMagazine(UserSession2 account, String magazineTarget, FeedItem item, final ResponseCallback<Map<String, Object>> listener) {
        return new RemoveItemRequest(account).setup(magazineTarget, item, listener);
    }

    /**
     * Copies every editable field from magazine; a null description or category is left out of the
     * request.
     */
    public EditMagazineRequest editMagazine(UserSession2 account, Magazine magazine, final ResponseCallback<Map<String, Object>> listener) {
        return new EditMagazineRequest(account).setup(magazine.magazineTarget, magazine.magazineVisibility, magazine.title, magazine.description, magazine.magazineCategory, magazine.magazineContributorsCanInviteOthers, listener);
    }

    public DeleteMagazineRequest deleteMagazine(UserSession2 account, String magazineTarget, final ResponseCallback<Map<String, Object>> listener) {
        return new DeleteMagazineRequest(account).setup(magazineTarget, listener);
    }

    public void removeService(UserSession2 account, String service, final ResponseCallback<Map<String, Object>> listener) {
        new RemoveServiceRequest(account).setup(service, listener);
    }

    /**
     * The username and password are sent as query parameters in the URL built by LoginRequest.
     */
    public LoginRequest login(UserSession2 account, ConfigService config, String username, String password, final LoginListener listener) {
        return new LoginRequest(account, config).setup(username, password, listener);
    }

    public CreateMagazineRequest createMagazine(UserSession2 account, String title, String description, MagazineVisibility visibility, String category, String link, final ResponseCallback<Map<String, Object>> listener) {
        return new CreateMagazineRequest(account).setup(title, description, visibility, category, link, listener);
    }

    /**
     * skipHeaders must be set before loadUrl, because loadUrl starts the task and perform may run
     * on an io thread at once; with it set, no Content-Type or ab_test headers are added.
     * LoadRequest does not parse the reply, so there is no success report.
     */
    public LoadRequest loadUrl(UserSession2 account, String url) {
        LoadRequest loadRequest = new LoadRequest(account);
        loadRequest.skipHeaders = true;
        return loadRequest.loadUrl(url);
    }

    /**
     * Adapts login failures to one callback: maintenance replies and plain errors both become
     * onLoginError with code 1100 and detail -1, while failures reported by the server carry their
     * own codes from UserInfoRequest.
     */
    public static abstract class LoginListener implements ResponseCallback<UserInfo> {
        public void onMaintenance() {
            onLoginError(1100, -1, "Down for maintenance");
        }

        public abstract void onLoginError(int errorCode, int detailErrorCode, String detailErrorMessage);

        @Override
        public void onError(String errorMessage) {
            onLoginError(1100, -1, errorMessage);
        }
    }

    /**
     * Base for background calls: subclasses store their inputs, call start, and do the network
     * work in perform. owner is the account whose uid and login state go into each URL.
     */
    public static abstract class ApiTask {
        final UserSession2 owner;

        protected ApiTask(UserSession2 account) {
            this(account, false);
        }

        protected ApiTask(UserSession2 account, boolean highPriority) {
            this.owner = account;
        }

        protected abstract void perform();

        public void start() {
            // subscribeOn(io) makes onNext, and so perform and every callback it fires, run on an
            // io pool thread instead of the caller's thread.
            Observable.just(this).subscribeOn(Schedulers.io()).subscribe(new NoOpObserver<ApiTask>() {
                @Override
                public void onNext(ApiTask task) {
                    task.perform();
                }
            });
        }
    }

    /**
     * Callback pair used by the tasks; its methods are called on the io thread that ran the task,
     * so UI work must be moved to the main thread by the caller.
     */
    public interface ResponseCallback<T> {
        void onSuccess(T result);

        void onError(String errorMessage);
    }

    public interface SectionListCallback extends ResponseCallback<SectionListResult> {
    }

    /**
     * Runs a login-style request and parses the reply as UserInfo, reporting through a
     * LoginListener; subclasses supply only getUrl.
     */
    private abstract class UserInfoRequest extends ApiTask {
        LoginListener listener;

        UserInfoRequest(UserSession2 account) {
            super(account);
        }

        void setListener(LoginListener listener) {
            this.listener = listener;
        }

        @Override
        protected void perform() {
            // getUrl is called here on the io thread, after setup has filled the fields that go
            // into the URL.
            request(getUrl());
        }

        protected void request(String url) {
            // the query may carry credentials, so only the path is logged
            int queryStart = url.indexOf('?');
            log.debug("flap: %s", queryStart >= 0 ? url.substring(0, queryStart) : url);
            try {
                Response response = FlipboardManager.getInstance().getNetworkManager().getHttpClient().newCall(FlipboardManager.getInstance().getNetworkManager().newRequestBuilder()
                        .url(url)
                        .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                        .build()).execute();
                // 200 parses UserInfo, 418 is treated as maintenance, and any other code is a
                // plain error.
                switch (response.code()) {
                    case 200:
                        UserInfo result = ItemDebugger.fromJson(FlipboardManager.getInstance().getNetworkManager().getBody(response), UserInfo.class);
                        if (result != null) {
                            UserInfo userInfo = null;
                            if (result.success) {
                                // Experiments from a successful reply are stored before the
                                // listener runs, so the listener already sees the new experiment
                                // set.
                                Experiments.setExperiments(result.experiments);
                                if (result.userInfo != null) {
                                    userInfo = result.userInfo;
                                }
                                // A nested userInfo is passed when present; otherwise the
                                // top-level result object is passed.
                                listener.onSuccess(userInfo != null ? userInfo : result);
                            } else {
                                // The detail code falls back to -1 without loginDetails, and the
                                // message falls back to "" without errormessage.
                                listener.onLoginError(result.errorcode, result.loginDetails != null ? result.loginDetails.error : -1, result.errormessage != null ? result.errormessage : "");
                            }
                        } else {
                            listener.onError("Unexpected null response from flap");
                        }
                        break;


                    case 418:
                        response.close();
                        listener.onMaintenance();
                        break;
                    default:
                        response.close();
                        listener.onError("Unexpected response from flap: " + response.message());
                        break;
                }
            } catch (IOException ex) {
                log.error(ex);
                listener.onError("unexpected exception: " + ex);
            } finally {
                // The listener is released once the reply has been delivered.
                listener = null;
            }
        }

        protected abstract String getUrl();
    }

    /**
     * Logs in with a username and password; config supplies an optional endpoint and an optional
     * username key.
     */
    public class LoginRequest extends UserInfoRequest {
        ConfigService config;
        String username;
        String password;

        LoginRequest(UserSession2 account, ConfigService config) {
            super(account);
            this.config = config;
        }

        /**
         * Fields must be set before start, since start hands the task to another thread.
         */
        LoginRequest setup(String username, String password, final LoginListener listener) {
            this.setListener(listener);
            this.username = username;
            this.password = password;
            this.start();
            return this;
        }

        @Override
        protected String getUrl() {
            // The config can rename the username parameter; otherwise it is sent as "username".
            String usernameKey = config.authenticationUserNameKey != null ?
                    UrlEncoder.encode(config.authenticationUserNameKey) : "username";
            String url;
            // A config endpoint replaces the xauthLogin path and is sent without the loginService
            // field.
            if (config.authenticationEndPoint != null) {
                url = buildUrl("/" + UrlEncoder.encode(config.authenticationEndPoint), owner,
                        usernameKey, username,
                        "password", password);
            } else {
                url = buildUrl("/v1/users/xauthLogin", owner,
                        usernameKey, username,
                        "password", password,
                        "loginService", config.id);
            }
            return url;
        }
    }

    /**
     * Fetches follow suggestions for a service user; service stays "flipboard" unless setup gets a
     * non-empty name.
     */
    private class FollowListRequest extends ApiTask {
        public String service = "flipboard";
        ResponseCallback<Map<String, Object>> listener;
        public String pageKey;
        public String serviceUserId;
        public FollowListEndpoint endpointType;
        public boolean addStaffPicks;
        public List<String> emailAddresses;

        FollowListRequest(UserSession2 account) {
            super(account);
        }

        void setup(String serviceUserId, String pageKey, final FollowListEndpoint endpoint, boolean staffPicks, String serviceName, final ResponseCallback<Map<String, Object>> listener) {
            this.serviceUserId = serviceUserId;
            this.pageKey = pageKey;
            this.endpointType = endpoint;
            this.addStaffPicks = staffPicks;
            if (!CollectionUtils.isNullOrEmpty(serviceName)) {
                this.service = serviceName;
            }
            this.listener = listener;
            this.start();
        }

        void setupFromEmails(String serviceUserId, List<String> emailAddresses, String serviceName, final ResponseCallback<Map<String, Object>> listener) {
            this.serviceUserId = serviceUserId;
            this.emailAddresses = emailAddresses;
            this.endpointType = FlapClient.FollowListEndpoint.SUGGESTED_FOLLOWERS_FROM_EMAIL;
            if (!CollectionUtils.isNullOrEmpty(serviceName)) {
                this.service = serviceName;
            }
            this.listener = listener;
            this.start();
        }

        @Override
        protected void perform() {
            // formattedEmails stays null when there are no addresses, and a null value makes
            // appendParams drop the "email" pair.
            List formattedEmails = null;
            if (emailAddresses != null) {
                formattedEmails = new ArrayList();
                for (String email : emailAddresses) {
                    // Each address is lower-cased and has "friend" appended before
                    // CollectionUtils.toEmailKey turns it into the value that is sent.
                    formattedEmails.add(CollectionUtils.toEmailKey(email.toLowerCase() + "friend"));
                }
            }
            // A null pageKey is left out, and addStaffPicks is sent as "true" or "false" on every
            // request.
            String url = buildUrl(endpointType.endpoint, owner,
                    "pageKey", pageKey,
                    "service", service,
                    "serviceUserid", serviceUserId,
                    "email", formattedEmails,
                    "showStaffPicks", addStaffPicks);
            log.debug("flap.followList: url=%s", url);
            postForm(listener, url, this);
        }
    }

    /**
     * Fetches a section list from a path named by the service config and parses the reply as
     * SectionListResult.
     */
    private class ListsRequest extends ApiTask {
        String path;
        String pageKey;
        SectionListCallback callback;

        ListsRequest(UserSession2 account) {
            super(account);
        }

        public ListsRequest setup(String methodName, String pageKey, final SectionListCallback callback) {
            this.path = methodName;
            this.pageKey = pageKey;
            this.callback = callback;
            start();
            return this;
        }

        @Override
        protected void perform() {
            // A leading "/" is added to the method name, e.g. "lists" becomes "/lists" before
            // buildUrl adds the uid segment.
            String url = buildUrl("/" + path, owner,
                    "pageKey", pageKey);
            log.debug("flap.lists: url=%s", url);
            try {
                Response response = FlipboardManager.getInstance().getNetworkManager().getHttpClient().newCall(FlipboardManager.getInstance().getNetworkManager().newRequestBuilder()
                        .url(url)
                        .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                        .build()).execute();
                if (response.code() == 200) {
                    SectionListResult result = ItemDebugger.fromJson(FlipboardManager.getInstance().getNetworkManager().getBody(response), SectionListResult.class);
                    // The parsed result goes to onSuccess without a null check, so a null parse
                    // reaches the callback as null.
                    callback.onSuccess(result);
                } else {
                    response.close();
                    callback.onError("Unexpected response from flap: " + response.message());
                }
            } catch (IOException ex) {
                log.error(ex);
                callback.onError("Unexpected exception: " + ex);
            } finally {
                // Releases the callback once the reply has been delivered.
                callback = null;
            }
        }
    }

    /**
     * Creates a magazine; all fields are captured in setup before start hands the task to an io
     * thread.
     */
    public class CreateMagazineRequest extends ApiTask {
        ResponseCallback<Map<String, Object>> callback;
        private String title;
        private String description;
        private MagazineVisibility visibility;
        private String category;

        private String link;

        CreateMagazineRequest(UserSession2 account) {
            super(account);
        }

        public CreateMagazineRequest setup(String title, String description, MagazineVisibility visibility, String category, String link, final ResponseCallback<Map<String, Object>> listener) {
            log.debug("Create magazine with title \"%s\", description \"%s\" and visibility \"%s\"", title, description, visibility);
            this.title = title;
            this.description = description;
            this.visibility = visibility;
            this.callback = listener;
            this.category = category;

            this.link = link;
            this.start();
            return this;
        }

        @Override
        protected void perform() {
            // A null description, category or link is left out; visibility is sent through its
            // toString().
            String url = buildUrl("/v1/curator/createMagazine", owner,
                    "magazineVisibility", visibility,
                    "title", title,
                    "description", description,
                    "magazineCategory", category,
                    "link", link);
            log.debug("flap.createMagazine: url=%s", url);
            postForm(callback, url, this);
        }
    }

    /**
     * Deletes the magazine named by target.
     */
    public class DeleteMagazineRequest extends ApiTask {
        ResponseCallback<Map<String, Object>> callback;
        private String target;

        DeleteMagazineRequest(UserSession2 account) {
            super(account);
        }

        public DeleteMagazineRequest setup(String magazineTarget, final ResponseCallback<Map<String, Object>> listener) {
            log.debug("deleting magazine %s", magazineTarget);
            this.target = magazineTarget;
            this.callback = listener;
            this.start();
            return this;
        }

        @Override
        protected void perform() {
            String url = buildUrl("/v1/curator/destroyMagazine", owner,
                    "target", target);
            log.debug("flap.deleteMagazine: url=%s", url);
            postForm(callback, url, this);
        }

    }

    /**
     * Edits a magazine by sending several key entries and value entries for one target.
     */
    class EditMagazineRequest extends ApiTask {
        ResponseCallback<Map<String, Object>> listener;
        private String target;
        private String title;
        private String description;
        private MagazineVisibility visibility;
        private String category;
        private boolean contributorsCanInvite;

        EditMagazineRequest(UserSession2 account) {
            super(account);
        }

        public EditMagazineRequest setup(String target, MagazineVisibility visibility, String title, String description, String category, boolean contributorsCanInvite, final ResponseCallback<Map<String, Object>> listener) {
            log.debug("Editing magazine %s, title: %s, description: %s, visibility: %s, category %s",
                    target, title, description, visibility, category);
            this.target = target;
            this.visibility = visibility;
            this.title = title;
            this.description = description;
            this.listener = listener;
            this.category = category;
            this.contributorsCanInvite = contributorsCanInvite;
            this.start();
            return this;
        }

        @Override
        protected void perform() {
            // All key entries come first, then all value entries. The Boolean flags drop the
            // description and category entries when those fields are null, so a null field removes
            // both its key and its value and the key and value counts stay equal.
            // contributorsCanInvite is sent as "true" or "false" on every request.
            String url = buildUrl("/v1/curator/editMagazine", owner,
                    "target", target,
                    "key", "magazineVisibility",
                    "key", "title", this.description != null,
                    "key", "description",
                    "key", "magazineContributorsCanInviteOthers",
                    this.category != null, "key", "magazineCategory",
                    "value", visibility,
                    "value", title, this.description != null,
                    "value", this.description,
                    this.category != null, "value", this.category,
                    "value", this.contributorsCanInvite);
            log.debug("flap.editMagazine: url=%s", url);
            postForm(listener, url, this);
        }
    }

    /**
     * Unlinks a service from the account; unlike the other tasks, callback may be null.
     */
    private class RemoveServiceRequest extends ApiTask {
        ResponseCallback<Map<String, Object>> callback;
        String service;

        RemoveServiceRequest(UserSession2 account) {
            super(account);
        }

        public RemoveServiceRequest setup(String service, final ResponseCallback<Map<String, Object>> listener) {
            this.service = service;
            this.callback = listener;
            this.start();
            return this;
        }

        @Override
        protected void perform() {
            String url = buildUrl("/v1/flipboard/removeService", owner,
                    "service", service);
            log.debug("Flap removeService: %s", url);
            try {
                Response response = FlipboardManager.getInstance().getNetworkManager().getHttpClient().newCall(FlipboardManager.getInstance().getNetworkManager().newRequestBuilder()
                        .url(url)
                        .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                        .build()).execute();

                // With no callback the reply is not inspected.
                if (callback != null) {
                    switch (response.code()) {
                        case 200:
                            Map result = ItemDebugger.fromJson(FlipboardManager.getInstance().getNetworkManager().getBody(response), Map.class);
                            if (result != null) {
                                if (CollectionUtils.getBoolean(result, "success", false)) {
                                    callback.onSuccess(result);
                                } else {
                                    callback.onError(CollectionUtils.getString(result, "errormessage", null));
                                }
                            } else {
                                callback.onError("Unexpected null response from flap");
                            }

                            break;

                        default:
                            response.close();
                            callback.onError("Unexpected response from flap: " + response.message());
                            break;
                    }
                }
            } catch (IOException ex) {
                log.error(ex);
                if (callback != null) {
                    callback.onError("unexpected exception: " + ex);
                }
            } finally {
                callback = null;
            }
        }
    }

    /**
     * Removes an item from a magazine, identified by its source URL, item id and target.
     */
    public class RemoveItemRequest extends ApiTask {
        ResponseCallback<Map<String, Object>> callback;

        private String itemId;
        private String target;
        private String sourceUrl;

        RemoveItemRequest(UserSession2 account) {
            super(account);
        }

        /**
         * The item's id and source URL are read here on the caller's thread, so perform uses the
         * values from setup time.
         */
        public RemoveItemRequest setup(String magazineTarget, FeedItem item, final ResponseCallback<Map<String, Object>> listener) {
            log.debug("Removin item %s from magazine %s", item.getTitle(), magazineTarget);
            this.target = magazineTarget;
            this.itemId = item.getId();
            this.sourceUrl = item.getSourceURL();
            this.callback = listener;
            this.start();
            return this;
        }

        @Override
        protected void perform() {
            String url = buildUrl("/v1/social/destroy", owner,
                    "url", sourceUrl,
                    "oid", itemId,
                    "target", target);
            log.debug("flap.removeItemFromMagazine: url=%s", url);
            postForm(callback, url, this);
        }

    }

    /**
     * Removes a contributor from a magazine by contributor id and target.
     */
    private class RemoveContributorRequest extends ApiTask {
        ResponseCallback<Map<String, Object>> callback;
        private String target;
        private String contributorId;

        RemoveContributorRequest(UserSession2 account) {
            super(account);
        }

        public RemoveContributorRequest setup(String magazineTarget, String contributorId, final ResponseCallback<Map<String, Object>> listener) {
            log.debug("remove contributor %s from %s", contributorId, magazineTarget);
            this.target = magazineTarget;
            this.callback = listener;
            this.contributorId = contributorId;
            this.start();
            return this;
        }

        @Override
        protected void perform() {
            String url = buildUrl("/v1/curator/removeContributor", owner,
                    "target", target,
                    "contributorid", contributorId);
            log.debug("flap.removeContributor: url=%s", url);
            postForm(callback, url, this);
        }

    }

    /**
     * Sets or clears a magazine cover through the editMagazine endpoint with key and value
     * entries.
     */
    private class CoverItemRequest extends ApiTask {
        ResponseCallback<Map<String, Object>> callback;

        private String target;
        private FeedItem item;

        CoverItemRequest(UserSession2 account) {
            super(account);
        }

        public CoverItemRequest setup(String magazineTarget, FeedItem item, final ResponseCallback<Map<String, Object>> listener) {
            // The null check guards only the log line; a null item is allowed and clears the
            // cover.
            if (item != null && item.getTitle() != null) {
                log.debug("promoting item %s to cover of magazine %s", item.getTitle(), magazineTarget);
            }
            this.target = magazineTarget;
            this.item = item;
            this.callback = listener;
            this.start();
            return this;
        }

        @Override
        protected void perform() {
            String url;
            if (item == null) {
                // Clearing sends coverItemId with an empty value.
                url = buildUrl("/v1/curator/editMagazine", owner,
                        "target", target,
                        "key", "coverItemId",
                        "value", "");
            } else {
                // With an image URL the request carries the keys coverItemId and imageURL,
                // followed by the item id and the image URL in the same order; without one, both
                // imageURL entries are dropped.
                String imageUrl = item.getImageUrl();
                url = buildUrl("/v1/curator/editMagazine", owner,
                        "target", target,
                        "key", "coverItemId",
                        imageUrl != null, "key", "imageURL",
                        "value", item.getId(),
                        imageUrl != null, "value", imageUrl);
            }
            log.debug("flap.editMagazine: url=%s", url);
            postForm(callback, url, this);
        }
    }

    /**
     * Likes or unlikes an item by its social activity id; the section argument is not kept.
     */
    private class LikeRequest extends ApiTask {
        final FeedItem item;
        boolean like;
        ServiceLoginLauncher callback;

        LikeRequest(UserSession2 account, Section section, FeedItem item) {
            super(account);
            this.item = item;
        }

        public LikeRequest setup(boolean like, final ServiceLoginLauncher listener) {
            this.like = like;
            this.callback = listener;
            this.start();
            return this;
        }

        @Override
        protected void perform() {
            // The flag picks the path, e.g. like=false gives "/v1/social/unlike".
            String action = like ? "like" : "unlike";
            String url = buildUrl("/v1/social/" + action, owner,
                    "oid", item.getSocialActivityId());
            log.debug("flap.%s: url=%s", action, url);
            try {
                Response response = FlipboardManager.getInstance().getNetworkManager().getHttpClient().newCall(FlipboardManager.getInstance().getNetworkManager().newRequestBuilder()
                        .url(url)
                        .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                        .build()).execute();
                switch (response.code()) {
                    case 200:
                        Map result = ItemDebugger.fromJson(FlipboardManager.getInstance().getNetworkManager().getBody(response), Map.class);
                        if (result != null) {
                            if (CollectionUtils.getBoolean(result, "success", false)) {
                                callback.onSuccess(result);
                            } else {
                                // A failed reply may name an action; "relogin" sends the user to
                                // sign in to the named service, together with the server's
                                // message.
                                String operation = CollectionUtils.getString(result, "action", null);
                                String message = CollectionUtils.getString(result, "errormessage", null);
                                // When success is false and errormessage is absent, no callback
                                // method is called.
                                if (message != null) {
                                    if (operation == null || !operation.equals("relogin")) {
                                        callback.onError(CollectionUtils.getString(result, "errormessage", null));
                                    } else {
                                        callback.launchServiceLogin(CollectionUtils.getString(result, "service", null), message);
                                    }
                                }
                            }
                        } else {
                            callback.onError("Unexpected null response from flap");
                        }
                        break;

                    default:
                        response.close();
                        callback.onError("Unexpected response from flap: " + response.message());
                        break;
                }
            } catch (IOException ex) {
                log.error(ex);
                callback.onError("unexpected exception: " + ex);
            } finally {
                callback = null;
            }
        }
    }

    /**
     * Shares an item on its own service through the social share endpoint.
     */
    private class ShareRequest extends ApiTask {
        final FeedItem item;
        ResponseCallback<Map<String, Object>> callback;

        ShareRequest(UserSession2 account, Section section, FeedItem item) {
            super(account);
            this.item = item;
        }

        public ShareRequest setup(final ResponseCallback<Map<String, Object>> listener) {
            this.callback = listener;
            this.start();
            return this;
        }

        @Override
        protected void perform() {
            String url = buildUrl("/v1/social/share", owner,
                    "oid", item.getSocialActivityId(),
                    "service", item.getService());
            log.debug("flap.share: url=%s", url);
            try {
                Response response = FlipboardManager.getInstance().getNetworkManager().getHttpClient().newCall(FlipboardManager.getInstance().getNetworkManager().newRequestBuilder()
                        .url(url)
                        .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                        .build()).execute();
                switch (response.code()) {
                    case 200:
                        Map result = ItemDebugger.fromJson(FlipboardManager.getInstance().getNetworkManager().getBody(response), Map.class);
                        if (result != null) {
                            if (CollectionUtils.getBoolean(result, "success", false)) {
                                // The ad share metric is logged only on success and only for items
                                // that carry ad metrics, before the callback runs.
                                AdMetricValues metricValues = item.getAdMetricValues();
                                if (metricValues != null) {
                                    AdManager.logAdMetricSimple(metricValues.getShare(), null, false, false);
                                }
                                callback.onSuccess(result);
                            } else {
                                callback.onError(CollectionUtils.getString(result, "errormessage", null));
                            }
                        } else {
                            callback.onError("Unexpected null response from flap");
                        }
                        break;

                    default:
                        response.close();
                        callback.onError("Unexpected response from flap: " + response.message());
                        break;
                }
            } catch (IOException ex) {
                log.error(ex);
                callback.onError("unexpected exception: " + ex);
            } finally {
                callback = null;
            }
        }
    }

    /**
     * Marks a group of items read or unread with one POST; action picks the path.
     */
    private class SocialRequest extends ApiTask {
        String sectionId;
        Collection<FeedItem> items;
        ResponseCallback<Map<String, Object>> callback;
        private String service;
        String action;

        SocialRequest(UserSession2 account) {
            super(account);
        }

        /**
         * service stays null for unread, so appendParams leaves it out of the URL.
         */
        public void markUnread(String sectionId, Collection<FeedItem> items, final ResponseCallback<Map<String, Object>> listener) {
            action = "unread";
            this.sectionId = sectionId;
            this.items = items;
            this.callback = listener;
            this.start();
        }

        public void markRead(String sectionId, String service, Collection<FeedItem> items, final ResponseCallback<Map<String, Object>> listener) {
            action = "read";
            this.sectionId = sectionId;
            this.service = service;
            this.items = items;
            this.callback = listener;
            this.start();
        }

        @Override
        protected void perform() {
            String url = buildUrl("/v1/social/" + action, owner,
                    "sectionid", sectionId,
                    "service", service);
            // Item ids go into a form body as repeated oid entries joined by "&", e.g. ids a and b
            // give "oid=a&oid=b"; a null collection gives an empty body.
            StringBuilder body = new StringBuilder();
            if (items != null) {
                for (FeedItem i : items) {
                    if (body.length() > 0) {
                        body.append("&");
                    }
                    body.append("oid=");
                    body.append(UrlEncoder.encode(i.getId()));
                }
            }
            String bodyData = body.toString();
            log.debug("flap.%s: url=%s?%s", action, url, bodyData);
            try {
                // Unlike the other tasks this sends a POST, with the ids in the body and the
                // section and service in the query.
                Response response = FlipboardManager.getInstance().getNetworkManager().getHttpClient().newCall(FlipboardManager.getInstance().getNetworkManager().newRequestBuilder()
                        .url(url)
                        .post(RequestBody.create(bodyData.getBytes(), MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8")))
                        .build()).execute();
                if (response.code() == 200) {
                    Map result = ItemDebugger.fromJson(FlipboardManager.getInstance().getNetworkManager().getBody(response), Map.class);
                    if (result != null) {
                        if (CollectionUtils.getBoolean(result, "success", false)) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(CollectionUtils.getString(result, "errormessage", null));
                        }
                    } else {
                        callback.onError("Unexpected null response from flap");
                    }
                } else {
                    response.close();
                    callback.onError("Unexpected response from flap: " + response.message());
                }
            } catch (IOException e) {
                // An IOException is reported with its message only and is not logged.
                callback.onError(e.getMessage());
            } finally {
                callback = null;
            }
        }
    }

    /**
     * Paths for follow-suggestion lists; endpoint is passed to buildUrl as the request path.
     */
    public enum FollowListEndpoint {
        SUGGESTED_FOLLOWERS("/v1/social/suggestedFollows"),
        SUGGESTED_FOLLOWERS_FROM_EMAIL("/v1/social/suggestedFollowsFromEmail");

        public String endpoint;

        FollowListEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }
    }

    /**
     * Loads a caller-supplied URL through RetryRequest without parsing the reply.
     */
    public class LoadRequest extends RetryRequest {
        String endpoint;

        @Override
        protected String getUrl() {
            // Returned unchanged, so the URL must already be complete; buildUrl is not applied to
            // it.
            return endpoint;
        }

        LoadRequest(UserSession2 account) {
            // With parseResponse false, a 200 reply is closed without reading its body.
            super(account, false);
        }

        public LoadRequest loadUrl(String endpoint) {
            this.endpoint = endpoint;
            super.start();
            return this;
        }
    }

    /**
     * Sends a GET to getUrl and retries on server errors; subclasses can override onSuccess and
     * onError, which do nothing by default.
     */
    public abstract class RetryRequest extends ApiTask {
        public boolean skipHeaders = false;
        private final boolean parseResponse;

        RetryRequest(UserSession2 account, boolean parseResponse) {
            super(account);
            this.parseResponse = parseResponse;
        }

        protected abstract String getUrl();

        @Override
        protected void perform() {
            String url = getUrl();
            // retries counts responses, starting at 1 and incremented after each one: the first
            // 5xx makes it 2 and waits 1000 ms, the second makes it 3 and waits 2000 ms, and the
            // third makes it 4, which fails the check and falls through to onError. So there are
            // at most three attempts.
            int retries = 1;
            int waitTime = 1000; // 1 second
            try {
                while (true) {
                    log.debug("URL %s", url);
                    Request.Builder requestBuilder = FlipboardManager.getInstance().getNetworkManager().newRequestBuilder()
                            .url(url);
                    // Content-Type and ab_test headers are added only when skipHeaders is false.
                    if (skipHeaders == false) {
                        requestBuilder.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                        Headers.Builder headersBuilder = new Headers.Builder();
                        String experiments = Experiments.getTestIds();
                        if (!CollectionUtils.isNullOrEmpty(experiments)) {
                            // Each comma-separated test id becomes its own ab_test header, e.g.
                            // "t1,t2" gives two headers; they are installed with headers() only
                            // when the id string is non-empty.
                            String[] testnames = experiments.split(",");

                            for (String testname : testnames) {
                                headersBuilder.add("ab_test", testname);
                            }

                            requestBuilder.headers(headersBuilder.build());
                        }
                    }
                    // The User-Agent header is set only when DisplayUtils reports a base string
                    // for the context; SocialUtils builds the full value from it.
                    String userAgentBase = (String) DisplayUtils.getUserAgentInfo(context).first;

                    if (userAgentBase != null) {
                        String userAgent = SocialUtils.buildUserAgent(userAgentBase);
                        requestBuilder.header("User-Agent", userAgent);
                    }

                    Response response = FlipboardManager.getInstance().getNetworkManager().getHttpClient().newCall(requestBuilder.build()).execute();
                    retries++;
                    try {
                        // Only 5xx codes are retried; any other status goes straight to the
                        // switch.
                        if (response.code() >= 500 && response.code() < 600 && retries <= 3) {
                            log.warn("RETRY attempt %s after %s ms: %s", retries, waitTime, url);
                            try {
                                // A failed sleep, such as an interrupt, is logged to crashlytics
                                // and the retry still goes ahead, without doubling the wait.
                                Thread.sleep(waitTime);
                                waitTime *= 2;
                            } catch (Throwable t) {
                                try {
                                    Logger.crashlytics.logException(t);
                                } catch (Throwable ignored) {
                                }
                            }
                            // continue passes through the inner finally, so the 5xx response is
                            // closed before the next attempt.
                            continue;
                        }
                        switch (response.code()) {
                            case 200:
                                // Without parseResponse, a 200 reply calls neither hook.
                                if (parseResponse) {
                                    FlintObject result = ItemDebugger.fromJson(FlipboardManager.getInstance().getNetworkManager().getBody(response), FlintObject.class);
                                    if (result != null) {
                                        onSuccess(result);
                                    } else {
                                        onError("Unexpected null response from " + url);
                                    }
                                }
                                break;

                            default:
                                onError("Unexpected response: " + response.message());
                                break;
                        }
                    } finally {
                        // Every response that reaches this point is closed, whatever its status.
                        response.close();
                    }
                    return;
                }

            } catch (Exception ex) {
                // Any exception, including an IOException from execute, ends the loop and is
                // reported through onError.
                log.error(ex);
                onError("unexpected exception: " + ex);
            }
        }

        /**
         * Hook for a parsed 200 reply; it does nothing unless a subclass overrides it.
         */
        protected void onSuccess(FlintObject o) {
        }

        protected void onError(String errorMessage) {
        }
    }

    /**
     * Package-private constructor; it stores the context for the User-Agent lookup and reads the
     * device type and URL prefix once.
     */
    FlapClient(Context context) {
        this.context = context;
        baseUrl = FlipboardManager.getInstance().getDeviceType();
        userAgent = FlapBaseUrlOverride.getBaseUrl();
    }
}
