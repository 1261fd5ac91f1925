package flipboard.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.adjust.sdk.Adjust;

import rx.NoOpObserver;

import kotlin.jvm.functions.Function1;

import flipboard.activities.AccountLoginActivity;
import flipboard.activities.FlipboardTvActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.LoginOrigin;
import flipboard.activities.ServiceLoginActivity;
import flipboard.activities.ShareActivity;
import flipboard.activities.UpdateAccountActivity;
import flipboard.activities.BaseActivity;
import flipboard.createMagazine.CreateCustomMagazineActivity;
import flipboard.gui.board.HomeCarouselActivity;
import flipboard.gui.board.MagazineCreator;
import flipboard.gui.MessageToast;
import flipboard.gui.search.SearchPhoneActivity;
import flipboard.gui.section.header.ConfirmEmailHeaderView;
import flipboard.gui.section.SectionLauncher;
import flipboard.home.TabletTocActivity;
import flipboard.model.ConfigService;
import flipboard.model.LengthenURLResponse;
import flipboard.preference.FLPreferenceActivity;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Logger;

import ads.IntentFactory;
import ads.DeepLinkHandler;
import ads.BriefingNavigator;
import ads.SignInHelper;

import toolkit.StringUtil;
import app.util.Strings;
import toolkit.UrlHasher;

import app.variant.VariantFlags;

import resources.StringRes;

import notifications.NotificationHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import kotlin.Unit;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.HttpUrl;

/**
 * Handles launch intents for flipboard:// URLs and other deep links of the app.
 */
public class FlipboardUrlHandler extends Activity {
    /**
     * Entry for other code: it marks the link as internal and not opened from Seneca, so a
     * showsection launch from here always sets launched_by_flipboard_activity.
     */
    public static boolean handleUrl(Context context, Uri uri, String nav, Intent intent) {
        return handleUrlInternal(context, uri, nav, intent, true, false);
    }

    /**
     * Returns true once it has started a screen or queued work for the link, and false when no
     * branch claims it. A null or hierarchical URI enters the main branch; an opaque one such as
     * mailto:x returns false at once. internal and openedFromSeneca are only read when the link
     * reaches the showsection action, where they become intent extras.
     */
    private static boolean handleUrlInternal(Context context, Uri uri, String nav, Intent intent, boolean internal, boolean openedFromSeneca) {
        if (uri == null || uri.isHierarchical()) {
            if (uri != null) {
                // The link is stored as the current location before any routing, so even links
                // that end unhandled are recorded.
                FlipboardManager.getInstance().setLocation(uri.toString());
            }
            // The user id passes through Logger.mask before it is logged; the uri may still be
            // null here and is logged as it is.
            Logger.log(Logger.Level.DEBUG, "Handle url, app user id is %s, url is %s", Logger.mask(5, FlipboardManager.getInstance().getUser().uid), uri);
            // An adjust_reftag parameter only adds an enter event marked as an existing user's
            // deep link; routing continues afterwards.
            if (uri != null && uri.getQueryParameter("adjust_reftag") != null) {
                UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                        .set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.adjust_deep_link)
                        .set(UsageEvent.CommonEventData.url, uri.toString())
                        .set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user)
                        .submit();
            }
            // Providing intent will check for other intent types
            if (intent != null) {

                // Handle assistant search intent
                if ("com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction())) {
                    // During first launch the query is not run: a toast built from two string
                    // resources appears and LaunchActivity is brought forward with CLEAR_TOP and
                    // SINGLE_TOP, so an existing instance is reused rather than stacked.
                    if (!FlipboardManager.getInstance().isFirstLaunch()) {
                        String queryString = intent.getStringExtra("query");
                        SearchPhoneActivity.openWithQuery(context, queryString);
                    } else {
                        // still in first launch: show a message and open the launch screen
                        String msg = Strings.format(context.getString(StringRes.firstLaunchSearchFormat), context.getString(StringRes.firstLaunchSearchDetail));
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        Intent feedLaunchIntent = new Intent(context, LaunchActivity.class);
                        feedLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        feedLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(feedLaunchIntent);
                    }
                    // The assistant search action is claimed in both cases, so the URI is never
                    // examined for it.
                    return true;
                }

                // The system's manage-network-usage action opens the reduce-data-usage settings
                // screen.
                if (Intent.ACTION_MANAGE_NETWORK_USAGE.equals(intent.getAction())) {
                    FLPreferenceActivity.showPreference(context, FLPreferenceActivity.Target.ReduceDataUsage);
                    return true;
                }
                // A MAIN intent in the notification-preferences category opens push notification
                // settings; any other intent falls through to the URI checks.
                if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory("android.intent.category.NOTIFICATION_PREFERENCES")) {
                    FLPreferenceActivity.showPreference(context, FLPreferenceActivity.Target.PushNotifications);
                    return true;
                }
            }
            // Only links with a non-empty host reach host-based routing; a null URI or one without
            // a host goes to the else branch further down.
            if (uri != null && uri.getHost() != null && uri.getHost().length() != 0) {
                String host = uri.getHost();
                String path;

                // Matches the app's web host exactly or any subdomain of it. Every branch of this
                // chain returns except the section-redirect one, which can leave the block without
                // a result.
                if (host != null && (host.equals("newsreader.example") || host.endsWith(".newsreader.example"))) {
                    path = uri.getPath();

                    // Hosts beginning with accounts are refused, so onCreate falls back to
                    // LaunchActivity.
                    if (host.startsWith("accounts")) {
                        return false;
                    } else if (path.startsWith(context.getString(StringRes.sharePathPrefix))) {
                        // The url parameter becomes the shared text; utm_source=email marks the
                        // origin as email, any other value or none marks it as detail, and the
                        // whole incoming link is kept as the referring URL.
                        String targetUrl = uri.getQueryParameter("url");
                        Intent shareIntent = new Intent(context, ShareActivity.class);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, targetUrl);
                        if ("email".equals(uri.getQueryParameter("utm_source"))) {
                            shareIntent.putExtra("flipboard.extra.navigating.from", "email");
                        } else {
                            shareIntent.putExtra("flipboard.extra.navigating.from", "detail");
                        }
                        shareIntent.putExtra("flipboard.extra.refer.url", uri.toString());
                        context.startActivity(shareIntent);
                        return true;
                    } else if (path.startsWith(context.getString(StringRes.sectionRedirectPathPrefix)) || path.startsWith(context.getString(StringRes.sectionRedirectAltPathPrefix))) {
                        if (uri.getQueryParameter("section_url") != null) {
                            String url = uri.getQueryParameter("section_url");
                            Logger.forTag("urlhandler").debug("section_url: %s", url);

                            String Utm_medium = uri.getQueryParameter("utm_medium");
                            String part = uri.getQueryParameter("part");
                            String position = uri.getQueryParameter("position");
                            String sub_part = uri.getQueryParameter("sub_part");

                            // target_id joins the parts that are present with slashes: part=a,
                            // position=3, sub_part=b gives a/3/b, while position=3 alone gives /3.
                            StringBuilder sb = new StringBuilder();
                            if (part != null) {
                                sb.append(part);
                            }
                            if (position != null) {
                                sb.append("/").append(position);
                            }
                            if (sub_part != null) {
                                sb.append("/").append(sub_part);
                            }

                            UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.email, UsageEvent.ProductType.notification)
                                    .set(UsageEvent.CommonEventData.type, Utm_medium)
                                    .set(UsageEvent.CommonEventData.target_id, sb.toString())
                                    .set(UsageEvent.CommonEventData.url, url)
                                    .set(UsageEvent.CommonEventData.method, UsageEvent.EventCategory.app)
                                    .submit();

                            if (url.startsWith("flipboard://")) {
                                return handleUrlInternal(context, Uri.parse(url), nav, intent, internal, openedFromSeneca);
                            }
                        }
                    } else if (path.startsWith(context.getString(StringRes.profilePathPrefix))) {
                        IntentFactory.openProfile(context, nav);
                        return true;
                    } else if (path.startsWith(context.getString(StringRes.updateAccountPathPrefix))) {
                        // First launch goes to the home carousel, a logged-in user to the profile,
                        // and anyone else to UpdateAccountActivity.
                        if (FlipboardManager.getInstance().isFirstLaunch()) {
                            context.startActivity(HomeCarouselActivity.createIntent(context, nav));
                        } else if (FlipboardManager.getInstance().getUser().isLoggedIn()) {
                            IntentFactory.openProfile(context, nav);
                        } else {
                            Intent intent1 = new Intent(context, UpdateAccountActivity.class);
                            context.startActivity(intent1);
                        }
                        return true;
                    } else if (path.startsWith(context.getString(StringRes.loginLinkPathPrefix))
                            && !FlipboardManager.getInstance().getUser().isLoggedIn()) {
                        // The source is tagged login_link before the login screen gets the email
                        // and token parameters. For a logged-in user the condition above fails and
                        // the chain moves on to the later tests, ending at the resolve branch if
                        // none match.
                        FlipboardManager.getInstance().setSource("login_link");
                        AccountLoginActivity.launchWithCredentials(context, uri.getQueryParameter("email"), uri.getQueryParameter("token"));
                        return true;
                    } else if (path.startsWith(context.getString(StringRes.emailRedirectPathPrefix))
                            && uri.getQueryParameter("web_url") != null) {

                        String Utm_medium = uri.getQueryParameter("utm_medium");
                        String part = uri.getQueryParameter("part");
                        String position = uri.getQueryParameter("position");
                        String sub_part = uri.getQueryParameter("sub_part");

                        StringBuilder sb = new StringBuilder();
                        if (part != null) {
                            sb.append(part);
                        }
                        if (position != null) {
                            sb.append("/").append(position);
                        }
                        if (sub_part != null) {
                            sb.append("/").append(sub_part);
                        }

                        // The click event is logged before the browser opens; unlike the
                        // section-redirect case, the url field here holds the whole incoming link
                        // rather than the target.
                        UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.email, UsageEvent.ProductType.notification)
                                .set(UsageEvent.CommonEventData.type, Utm_medium)
                                .set(UsageEvent.CommonEventData.target_id, sb.toString())
                                .set(UsageEvent.CommonEventData.url, uri)
                                .set(UsageEvent.CommonEventData.method, UsageEvent.EventCategory.app)
                                .submit();
                        // web_url is opened with a generic VIEW intent, so the system picks the
                        // app that handles it.
                        Uri trueUri = Uri.parse(uri.getQueryParameter("web_url"));
                        context.startActivity(new Intent(Intent.ACTION_VIEW, trueUri));
                        return true;
                    } else {
                        // Open the URL as a resolved section; with an item_url, the item is opened on top of it.
                        String itemUrl = uri.getQueryParameter("item_url");
                        // Any other path on the app's host opens as a section whose id is
                        // resolve/flipboard/url/ plus a hash of the whole link. With item_url,
                        // that section gets single_item_back as nav, and a second section built
                        // from the raw, unhashed item_url is opened after it with the real nav.
                        SectionLauncher.createFromSectionId("resolve/flipboard/url/" + UrlHasher.hash(uri.toString()))
                                .open(context, itemUrl != null ? "single_item_back" : nav);
                        if (itemUrl != null) {
                            SectionLauncher.createFromSectionId("resolve/flipboard/url/" + itemUrl).open(context, nav);
                        }
                        return true;
                    }
                }

                // The short link is expanded asynchronously, so true is returned before the server
                // answers; a failure only shows a toast.
                if (host != null && host.equalsIgnoreCase("shortlink.example")) {
                    resolveFlipItUrl(context, uri.toString(), nav, intent);
                    return true;
                }
                if ("flipboard".equalsIgnoreCase(uri.getScheme())) {
                    return handleFlipboardAction(host, context, uri, nav, intent, internal, openedFromSeneca);
                }
                // Any other host with any other scheme is logged and left unhandled.
                Logger.errors.error("not a flipboard:// scheme; %s", uri);
                return false;
            } else {
                if (uri != null) {
                    // A hostless link carrying confirmedEmailAddress reopens LaunchActivity with
                    // that address as an extra, clearing the activities above it.
                    String email = uri.getQueryParameter("confirmedEmailAddress");
                    if (!StringUtil.isEmpty(email)) {
                        Intent i = LaunchActivity.createIntent(context, nav);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("confirmedEmailAddress", email);
                        context.startActivity(i);
                        return true;
                    }
                }
                // Every other hostless case, a null URI included, opens notifications, posted to
                // the main thread instead of being started inline.
                FlipboardManager.getInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        IntentFactory.openNotifications(context, nav);
                    }
                });
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Adds a Section from a flipboard:// URL if the user doesn't have it yet.
     *
     * @param context The current context
     * @param uri     The flipboard:// URI to parse
     */
    public static boolean addSectionFromUrl(Context context, Uri uri) {

        Logger.forTag("urlhandler").info("Add section from flipboard:// link: " + uri);
        String firstSegment = uri.getPath();
        if (firstSegment.length() <= 1) {
            // The first segment must be a section ID.
            Logger.errors.error("Bad flipboard URI: uri=%s", uri);
            return false;
        }
        String sectionId = firstSegment.substring(1);
        // A section the user already has is left untouched, yet the method still shows the message
        // and returns true.
        if (FlipboardManager.getInstance().getUser().getSection(sectionId) == null) {
            // Don't already have this section. Add it.
            Section section = new Section(sectionId, null, uri.getQueryParameter("title"), "flipboard", uri.getQueryParameter("imageURL"), "true".equals(uri.getQueryParameter("private")));
            // Add the section to the user's section list.
            String from = uri.getQueryParameter("from");
            if (from == null) {
                // Without a from parameter the addition is attributed to app_link.
                from = "app_link";
            }
            FlipboardManager.getInstance().getUser().addSectionDefault(section, true, true, from, null, null);
        }

        // The added-section message needs a BaseActivity; other contexts get no feedback.
        if (context instanceof BaseActivity) {
            MessageToast.showMessageOnActivity((BaseActivity) context, context.getResources().getString(StringRes.sectionAddedMessage));
        }
        return true;
    }

    /**
     * Asks the server to lengthen the short link on the io scheduler and handles the answer on the
     * main thread. A response that DeepLinkHandler judges successful is passed on with the same
     * context, nav and intent; an unsuccessful one is routed into onError, so server errors and
     * failed lookups end in the same toast.
     */
    private static void resolveFlipItUrl(Context context, String urlString, String nav, Intent intent) {
        FlipboardManager.getInstance().getFlapClient().lengthenUrl(urlString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NoOpObserver<LengthenURLResponse>() {
                    @Override
                    public void onResult(LengthenURLResponse response) {
                        if (DeepLinkHandler.isSuccessful(response)) {
                            LengthenURLResponse.Result result = response.result;
                            DeepLinkHandler.handleResult(context, result, nav, intent);
                        } else {
                            onError(new RuntimeException());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // show error message
                        MessageToast toast = new MessageToast(context);
                        toast.setText(StringRes.shortLinkErrorMessage);
                        toast.show();
                    }
                });
    }

    /**
     * Dispatches on the lowercased host, so showSection and SHOWSECTION reach the same case.
     * Unknown actions and the failure paths below return false, which sends onCreate to
     * LaunchActivity. Several cases cast context to Activity or AppCompatActivity, so for those
     * actions the caller must pass an activity.
     */
    private static boolean handleFlipboardAction(String action, Context context, Uri uri, String nav, Intent intent, boolean internal, boolean openedFromSeneca) {
        String queryParameter;
        String itemUrl;
        boolean launchedFromSamsung;
        boolean openSocialCard;
        switch (action.toLowerCase()) {
            case "showtoc":
                IntentFactory.openTilesPage((Activity) context, nav);
                return true;
            case "showhomefeed":
                // Briefing plus users get the briefing screen, opened with app_link as its source
                // instead of nav.
                if (FlipboardManager.getInstance().getUser().hasBriefingPlus()) {
                    BriefingNavigator.openBriefing(context, "app_link", "briefing_plus_show_home_feed");
                } else {
                    IntentFactory.openMyMagazines(context, nav);
                }
                return true;
            case "showprofile":
                // Briefing plus is tested before first launch, so it wins when both hold; only the
                // remaining users reach the profile.
                if (FlipboardManager.getInstance().getUser().hasBriefingPlus()) {
                    BriefingNavigator.openBriefing(context, nav, "briefing_plus_show_profile");
                } else if (FlipboardManager.getInstance().isFirstLaunch()) {
                    context.startActivity(IntentFactory.createFirstLaunchIntent(context, nav));
                } else {
                    IntentFactory.openProfile((Activity) context, nav);
                }
                return true;
            case "addsection":
                return addSectionFromUrl(context, uri);
            case "showlikes": {
                // navFrom defaults to app_link and the likes shown are always the current user's.
                queryParameter = uri.getQueryParameter("navFrom");
                String navFrom = queryParameter == null ? "app_link" : queryParameter;
                IntentFactory.openCuratorLikes(context, FlipboardManager.getInstance().getUser().uid, navFrom);
                return true;
            }
            case "showfriendfinder":
                IntentFactory.openUserProfileFragment(context, FlipboardManager.getInstance().getUser().uid, "app_link");
                return true;
            case "showtopicpicker":
            case "showfindpassion":
                // Only phones get the topic picker; elsewhere the action returns false and
                // onCreate opens LaunchActivity.
                if (FlipboardManager.getInstance().isPhone()) {
                    Intent topicPicker = HomeCarouselActivity.createIntentWithType(context, nav, new HomeCarouselActivity.Args.Default());
                    context.startActivity(topicPicker);
                } else {
                    return false;
                }
                return true;
            case "showverifyemail": {
                // The confirm-email header is dismissed before the profile opens.
                ConfirmEmailHeaderView.dismiss();
                IntentFactory.openProfile((Activity) context, nav);
                return true;
            }
            case "showconnectsocial":
                // Phones get a connect-social screen with a toolbar; other devices get the tiles
                // page instead.
                if (FlipboardManager.getInstance().isPhone()) {
                    Intent showFindPassionIntent = GenericFragmentActivity.createIntentWithToolbarStyle(context, context.getString(StringRes.connectSocialTitle), 2, nav, 1);
                    context.startActivity(showFindPassionIntent);
                } else {
                    IntentFactory.openTilesPage((Activity) context, nav);
                }
                return true;
            case "shownotificationsettings":
                FLPreferenceActivity.showPreference(context, FLPreferenceActivity.Target.PushNotifications);
                return true;
            case "showsignin": {
                // A service parameter is required; without it the sign-in screen is not opened.
                queryParameter = uri.getQueryParameter("service");
                if (queryParameter == null) {
                    Logger.errors.error("No service launching sign in activity: uri=%s", uri);
                    return false;
                }

                // subscribe is added only when the parameter equals true ignoring case; from
                // defaults to usageSocialLoginOriginUrl, and the token parameter is forwarded only
                // when present.
                boolean subscribeValue = "true".equalsIgnoreCase(uri.getQueryParameter("subscribe"));
                Intent login = new Intent(context, ServiceLoginActivity.class);
                login.putExtra("service", queryParameter);

                String from = uri.getQueryParameter("from");
                if (from == null) {
                    from = "usageSocialLoginOriginUrl";
                }
                login.putExtra("extra_usage_login_opened_from", from);
                if (subscribeValue) {
                    login.putExtra("subscribe", true);
                }

                String email = uri.getQueryParameter("token");
                if (email != null) {
                    login.putExtra("extra_query_parameter_token", email);
                }

                context.startActivity(login);
                return true;
            }
            case "showsignup": {
                // First launch goes to the first-launch flow unless the app is in briefing plus
                // mode; otherwise briefing plus users, then users with pending account details,
                // then everyone else each get their own screen, in that order.
                if (FlipboardManager.getInstance().isFirstLaunch() && !FlipboardManager.getInstance().isBriefingPlus()) {
                    context.startActivity(IntentFactory.createFirstLaunchIntent(context, nav));
                } else {
                    if (FlipboardManager.getInstance().getUser().hasBriefingPlus()) {
                        BriefingNavigator.openBriefing(context, "push_notification", "briefing_plus_show_sign_up");
                    } else if (SignInHelper.hasPendingAccountDetails()) {
                        AccountLoginActivity.launchSignUp(context, false, false, "push_notification", new LoginOrigin(null));
                    } else {
                        IntentFactory.openHomeLaunch(context, nav);
                    }
                }
                return true;
            }
            case "showsection": {
                Logger.forTag("urlhandler").info("Launching section from flipboard:// link: " + uri);
                Logger.log(Logger.Level.DEBUG, "Handle url open section from flipboard:// link: %s", uri);

                String firstSegment = uri.getPath();
                if (firstSegment.length() <= 1) {
                    // The first segment must be a section ID, optionally followed by a query string starting with '?'.
                    Logger.errors.error("Bad flipboard URI: uri=%s", uri);
                    return false;
                }
                String backUrl = uri.getQueryParameter("back");
                String sectionId = firstSegment.substring(1);
                // getPath returns the decoded path, so an encoded question mark can show up here:
                // /abc%3Fq%3D1 becomes id abc and query q=1, apart from the link's own query
                // parameters.
                int startOfQuery = sectionId.indexOf('?');
                String query;
                if (startOfQuery != -1) {
                    query = sectionId.substring(startOfQuery + 1);
                    sectionId = sectionId.substring(0, startOfQuery);
                } else {
                    query = null;
                }
                String feedType = uri.getQueryParameter("feedType");
                // An unknown id is built into a new section and registered with the user; its
                // title comes from the section_title extra first, then the title parameter.
                Section section = FlipboardManager.getInstance().getUser().getSection(sectionId);
                if (section == null) {
                    String title = intent != null ? intent.getStringExtra("section_title") : null;
                    if (title == null) {
                        title = uri.getQueryParameter("title");
                    }
                    section = new Section(sectionId, feedType, title, "flipboard", uri.getQueryParameter("imageURL"), "true".equals(uri.getQueryParameter("private")));
                    FlipboardManager.getInstance().getUser().registerSection(section);
                }

                // An embedded query replaces the section's query, and its last fetch time is set
                // to zero along with it.
                if (query != null) {
                    section.setQuery(query);
                    section.setLastFetchTime(0L);
                }

                // With an apiPartner extra the source becomes flipboard_data_lib and the partner
                // flag is true only for the partner name in the code with apiVersion 2, a missing
                // version counting as 0. Without the extra, a section id containing sstreamitem
                // sets the flag.
                launchedFromSamsung = false;
                String apiPartner = null;
                if (intent != null) {
                    apiPartner = intent.getStringExtra("apiPartner");
                    int apiVersion = intent.getIntExtra("apiVersion", 0);

                    if (apiPartner != null) {
                        launchedFromSamsung = "samsung".equalsIgnoreCase(apiPartner) && apiVersion == 2;
                        FlipboardManager.getInstance().setSource("flipboard_data_lib");
                    } else {
                        launchedFromSamsung = sectionId.contains("sstreamitem");
                    }
                    Logger.log(Logger.Level.DEBUG, "Handle url [apiVersion: %s] [apiPartner: %s]", apiVersion, apiPartner);
                }

                // Only when no partner extra exists can one specific from value also set the flag
                // and the same source.
                if (apiPartner == null) {
                    queryParameter = uri.getQueryParameter("from");
                    if (queryParameter != null) {
                        if (queryParameter.equals("samsung_my_magazine")) {
                            launchedFromSamsung = true;
                            FlipboardManager.getInstance().setSource("flipboard_data_lib");
                        }
                    }
                }

                // The back section is started first, with single_item_back, so the target section
                // launched next sits above it.
                if (backUrl != null) {
                    SectionLauncher.createFromSectionId(backUrl).open(context, "single_item_back");
                }

                openSocialCard = uri.getBooleanQueryParameter("openSocialCard", false);
                // Copied to a final local because the anonymous callback below reads it.
                final boolean finalLaunchedFromSamsung = launchedFromSamsung;
                // The callback adds extras to the launch intent: launched_by_flipboard_activity is
                // true when the link was internal or named a back section.
                SectionLauncher.createFromSection(section).launch(context, nav, null, null, null, false, null, new Function1<Intent, Unit>() {
                    @Override
                    public Unit invoke(Intent intent1) {
                        intent1.putExtra("opened_from_seneca", openedFromSeneca);
                        intent1.putExtra("extra_launched_from_samsung", finalLaunchedFromSamsung);
                        intent1.putExtra("launched_by_flipboard_activity", internal || backUrl != null);
                        intent1.putExtra("extra_open_social_card", openSocialCard);
                        return null;
                    }
                });

                // The section still opens during first launch; the
                // show_firstlaunch_smartlink_message flag is written with commit, which is
                // synchronous.
                if (FlipboardManager.getInstance().isFirstLaunch()) {
                    Logger.log(Logger.Level.DEBUG, "Handle url: opened section but still in first launch mode");
                    FlipboardManager.getInstance().getPrefs().edit().putBoolean("show_firstlaunch_smartlink_message", true).commit();
                }

                return true;
            }
            case "showcreategroupmagazine": {
                String rootTopicId = uri.getQueryParameter("rootTopicId");
                String title = uri.getQueryParameter("title");
                String coverImageUrl = null;
                if (intent != null) {
                    coverImageUrl = intent.getStringExtra("extra_origin_section_id");
                }
                // Without extra_origin_section_id My Magazines is opened first; the magazine
                // creator opens in either case, with request code 1338 and that extra's value as
                // the cover image argument.
                if (coverImageUrl == null) {
                    IntentFactory.openMyMagazines(context, nav);
                }
                MagazineCreator.instance.openCreateMagazine((AppCompatActivity) context, CreateCustomMagazineActivity.MagazineType.GroupMagazine, false, nav, 1338, rootTopicId, title, coverImageUrl, null, null);
                return true;
            }
            case "showsearch": {
                String searchMode = uri.getQueryParameter("tab");
                // The tab parameter selects the carousel tab on phones and the explore target
                // group on other devices, where TabletTocActivity is brought forward with
                // CLEAR_TOP.
                if (FlipboardManager.getInstance().isPhone()) {
                    Intent browserIntent = HomeCarouselActivity.createIntentWithType(context, nav, new HomeCarouselActivity.Args.Tab(searchMode));
                    context.startActivity(browserIntent);
                } else {
                    Intent exploreIntent = TabletTocActivity.Companion.createIntent(context, TabletTocActivity.Mode.OPEN_EXPLORE);
                    exploreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    exploreIntent.putExtra("extra_content_guide_target_group_id", searchMode);
                    context.startActivity(exploreIntent);
                }
                return true;
            }
            case "showcontentguide":
                IntentFactory.openFragmentWithTransition((Activity) context, nav);
                return true;
            case "showaccount": {
                queryParameter = uri.getQueryParameter("url");
                if (queryParameter == null || queryParameter.isEmpty())
                    return false;
                // HttpUrl.parse returns null for anything but an http or https URL, so only such
                // values get past this check.
                HttpUrl parsedUrl = HttpUrl.parse(queryParameter);
                if (parsedUrl == null) {
                    return false;
                }
                // check if the service exist in flipboard
                String serviceId;
                // The first path segment, lowercased, is the service id; a path of only / or none
                // fails.
                itemUrl = uri.getPath();
                if (itemUrl != null && itemUrl.length() > 1) {
                    // service id is the 1st segment after '/'
                    serviceId = itemUrl.substring(1).toLowerCase();
                } else {
                    return false;
                }
                // The configured service is found by the url's topPrivateDomain and must carry the
                // same id as the path, so /Svc matches a service with id svc; any mismatch returns
                // false.
                ConfigService service = FlipboardManager.getInstance().getConfigServiceFromDomain(parsedUrl.topPrivateDomain());
                if (service != null && serviceId.equals(service.id)) {
                    IntentFactory.openUrlFragment(context, null, parsedUrl.toString(), "app_link");
                    return true;
                }
                return false;
            }
            case "openurl": {
                queryParameter = uri.getQueryParameter("url");
                if (queryParameter == null) {
                    return false;
                }
                // The url value is handed to the system as a VIEW intent.
                Intent share = new Intent(Intent.ACTION_VIEW, Uri.parse(queryParameter));
                context.startActivity(share);
                return true;
            }
            case "showflipboardtvhome":
                FlipboardTvActivity.launchHome(context);
                return true;
            case "enablengl":
                // enablengl sets the variant flag and breaks out of the switch, reaching the final
                // return true.
                VariantFlags.setNgl(Boolean.TRUE);
                break;
            case "showsettings":
                FLPreferenceActivity.showSettings(context);
                return true;
            default:
                return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs as a pass-through screen: it derives nav and the source, dispatches the link and
        // always finishes.
        Intent intent = getIntent();
        boolean openedFromSeneca = getIntent().getBooleanExtra("opened_from_seneca", false);
        Uri uri = intent.getData();
        String nav;
        Bundle bundleExtra = intent.getBundleExtra("extra_notification_usage");
        // nav is chosen in order: a notification bundle gives push_notification, then a from
        // parameter, then utm_source=email, then the flipboard_nav_from extra, defaulting to
        // external_link. Each branch also sets the manager's source.
        if (bundleExtra != null) {
            // If the Intent has a bundle of usage parameters, then this is a Push Notification.
            UsageEvent eventPush = UsageEvent.create(UsageEvent.EventAction.system_notification, UsageEvent.EventCategory.push_message);
            // Add the usage parameters from the bundle to the event.
            eventPush.set(UsageEvent.CommonEventData.method, "clicked");
            // Every key in the bundle is copied onto the event with its value.
            for (String key : bundleExtra.keySet()) {
                Object value = bundleExtra.get(key);
                eventPush.set(key, value);
            }
            // If we have timeReceived in the Bundle then set timeSpent to when we received the push notification.
            long timeReceived = bundleExtra.getLong("timeReceived", 0L);
            // time_spent is in milliseconds: received at 1000 and clicked at 4000 gives 3000; a
            // missing or zero timeReceived skips the field.
            if (timeReceived > 0) {
                long timeSpent = System.currentTimeMillis() - timeReceived;
                eventPush.set(UsageEvent.CommonEventData.time_spent, timeSpent);
            }
            eventPush.submit();
            nav = "push_notification";
            FlipboardManager.getInstance().setSource("push_notification");
            // The tapped notification is cancelled by its id; a missing id extra is passed as -1.
            NotificationHelper.cancel(this, intent.getIntExtra("extra_notification_id", -1));
        } else if (uri != null && uri.getQueryParameter("from") != null) {
            nav = uri.getQueryParameter("from");
            FlipboardManager.getInstance().setSource("flipboard_data_lib");
        } else if (uri != null) {
            String source = uri.getQueryParameter("utm_source");
            if ("email".equals(source)) {
                nav = "email";
                FlipboardManager.getInstance().setSource("email");
            } else {
                nav = intent.getStringExtra("flipboard_nav_from");
                if (nav == null) {
                    nav = "external_link";
                }
                FlipboardManager.getInstance().setSource(nav);
            }
        } else {
            nav = intent.getStringExtra("flipboard_nav_from");
            if (nav == null) {
                nav = "external_link";
            }
            FlipboardManager.getInstance().setSource(nav);
        }
        boolean fromFlipboardActivity = uri != null && "flipboard".equals(uri.getScheme()) && Boolean.parseBoolean(uri.getQueryParameter("internal"));
        // A false result, including for a null URI with no matching action, opens LaunchActivity
        // on top of a cleared stack.
        if (!handleUrlInternal(this, uri, nav, intent, fromFlipboardActivity, openedFromSeneca)) {
            Intent launch = LaunchActivity.createIntent(this, nav);
            launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launch);
        } else {
            //  Need to report link through the Adjust SDK if we open the incoming deeplink ourselves
            Adjust.appWillOpenUrl(uri, this);
        }
        // The activity finishes in every case, after the target screen has been started.
        finish();
    }
}
