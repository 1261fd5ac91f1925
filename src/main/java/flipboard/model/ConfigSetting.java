/*
 * Holds the app settings read from config.json: links, limits on prompts and alerts, timings,
 * feature flags and ad settings. Each value is a public field; some are also exposed through
 * getters with bean-style names. The static map pairs the enableBranchSDK flag with its
 * shared-preference key. There is no setup or call order; a field is read after the config has
 * been parsed into the object.
 */
package flipboard.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import json.SerializableModel;

/**
 * The app settings the server sends in config.json. Durations are in seconds unless the name
 * says otherwise.
 */
public class ConfigSetting extends SerializableModel {

    /**
     * Boolean config flags that are also copied into the global shared preferences (config key to
     * preference key), for code that runs before the config is parsed.
     */
    public static final Map<String, String> booleanConfigFlagsToSharedPrefMap =
            Collections.singletonMap("enableBranchSDK", "pref_key_config_boolean_enable_branch_sdk");

    /**
     * Links stay null when the config gives none, so callers must check before opening them.
     */
    public String termsOfUseURLString;
    public String privacyPolicyURLString;
    public String CommunityGuidelinesURLString;
    public String appRatingURL;
    /** Versions below this one must update; the update prompt then can't be put off. */
    public String appMinimumVersion;
    /** The newest version, offered in the update prompt. */
    public String appLatestVersion;
    public String appDownloadURL;
    public String usageV2Host;
    public String betaUsageV2Host;

    /**
     * These are counts: caps on how often the update and rate-me prompts show, and how many
     * launches must pass first.
     */
    public int maxUpdateAlerts;
    public int maxTimesToDisplayRateMe;
    public int minLaunchesToDisplayUpdate;
    public int minLaunchesToDisplayRateMe;
    /**
     * These are long durations and follow the class's unit rule, since their names give no unit.
     */
    public long minTimeToDisplayRateMe;
    public long minTimeToDisplayRateMeAfterRateLater;

    /**
     * The first-run notification trio works together: an initial delay, then a repeat delay
     * between later notifications, capped at a maximum number of times.
     */
    public int FirstRunNotificationInitialDelay;
    public int FirstRunNotificationRepeatDelay;
    public int FirstRunNotificationMaxTimes;

    public long refetchSectionsAndConfigJSONBackgroundDuration;
    public long UsageSessionRefreshInterval;
    /**
     * The only field here whose name states milliseconds; the other durations in this group do
     * not.
     */
    public long itemStateRestoreMaximumAgeIntervalMillis;
    public int maxFavoritesCount;
    public int MaxNumberEmailsPerLookupRequest;
    public float imageMaxFullBleedRatioDifference;
    /**
     * List fields start as empty, mutable ArrayLists, so reading them without a null check is fine
     * until a parse sets them to null.
     */
    public List<String> photoSaveDomainBlacklist = new ArrayList<>();
    public List<String> WebViewAppIntentBlacklist = new ArrayList<>();
    public List<String> debugUsers = new ArrayList<>();

    public boolean readerEnabled;
    public boolean readerEduEnabled;
    public List<String> readerLocaleBlacklist = new ArrayList<>();
    public boolean showThanks;
    public boolean showThanksForNonSamsungDevices;
    /**
     * This flag is the only key in booleanConfigFlagsToSharedPrefMap, and its field name matches
     * that map key.
     */
    public boolean enableBranchSDK;
    public boolean enableResetUserInterceptor;
    public boolean enableVenetiaNotes;
    public boolean enableVenetiaMagazineAdvancement;
    public boolean enableBoards;
    public boolean enableLessLikeThis;
    public boolean enableInvite;
    public boolean allowMuteInOwnSections;
    public boolean disableBrandSafety;
    public boolean disableUserCommsApi;
    public boolean disableInMobiUnifiedId;
    public boolean disableOpenMeasurementSDK;
    public boolean AllowSharingImageData;
    public boolean AllowUsingPreloadedArticleContent;
    public boolean ModifyUserAgentForTabletServiceLogin;

    // Ads
    /**
     * Pages between ads by where the feed is shown ("homefeed", "feed", "article"): the first
     * number for the first ad, the next for the second, and the last for every later one.
     */
    public Map<String, List<Integer>> AdPacing = Collections.emptyMap();
    /**
     * Has the same shape as AdPacing. It also defaults to Collections.emptyMap(), which is
     * immutable: get gives null for every key, and put throws UnsupportedOperationException.
     */
    public Map<String, List<Integer>> AdPacingNGL = Collections.emptyMap();
    public int adPrep;
    public int adPrepNGL;
    public int adInsertionRange;
    public int adInsertionRangeNGL;
    /**
     * Unlike the durations grouped near the top, this one states its unit (seconds) in its name.
     */
    public int dfpMraidAdsTimeoutSeconds;
    public boolean SendAdUsageEventsToFlint;
    public boolean DisableRenderRateFlipBeforeFirstAd;
    public boolean disableAdReportButton;
    public boolean disableAdReportAttachmentUpload;
    public boolean disableAmazonTAM;
    public boolean disableAmazonTAMBriefing;
    /**
     * Minimum app versions are kept as strings and are null when absent. Any comparison against
     * the running version happens outside this class.
     */
    public String AdBrandSafetyMinAppVersion;
    public String DFPMinAppVersionNative;
    public String DFPMinAppVersionNativeBriefing;
    /**
     * These banner maps have no default, so they are null when absent, unlike the AdPacing maps.
     */
    public Map<String, String> DFPMinAppVersionBanner;
    public Map<String, String> DFPMinAppVersionBannerBriefing;
    public String DFPMinAppVersionNativeCustomTemplate;
    public String DFPMinAppVersionNativeCustomTemplateBriefing;
    public String DFPMinAppVersionFSACustomTemplate;
    public String DFPMinAppVersionPromotedCollectionCustomTemplate;
    public String DFPMinAppVersionPromotedStoryboardCustomTemplate;
    public String prerollVideoMinAppVersion;
    public int prerollVideoAdMinContentDuration;
    public int prerollVideoAdPacingMinSecondsBetweenAds;
    /**
     * A percentage, so values are expected to fall between 0 and 100; no range is enforced here.
     */
    public int prerollVideoAdPacingPercentToCallAd;

    /**
     * The getters below are plain reads that expose fields under bean-style names, mostly fields
     * whose own names start with a capital letter.
     */
    public int getFirstRunNotificationInitialDelay() {
        return FirstRunNotificationInitialDelay;
    }

    public int getFirstRunNotificationRepeatDelay() {
        return FirstRunNotificationRepeatDelay;
    }

    public int getFirstRunNotificationMaxTimes() {
        return FirstRunNotificationMaxTimes;
    }

    public String getCommunityGuidelinesURLString() {
        return CommunityGuidelinesURLString;
    }

    public long getUsageSessionRefreshInterval() {
        return UsageSessionRefreshInterval;
    }

    public int getMaxNumberEmailsPerLookupRequest() {
        return MaxNumberEmailsPerLookupRequest;
    }

    public List<String> getWebViewAppIntentBlacklist() {
        return WebViewAppIntentBlacklist;
    }

    public List<String> getDebugUsers() {
        return debugUsers;
    }

    public boolean getEnableBranchSDK() {
        return enableBranchSDK;
    }

    public boolean getDisableUserCommsApi() {
        return disableUserCommsApi;
    }

    public boolean getAllowSharingImageData() {
        return AllowSharingImageData;
    }

    public boolean getAllowUsingPreloadedArticleContent() {
        return AllowUsingPreloadedArticleContent;
    }

    public boolean getModifyUserAgentForTabletServiceLogin() {
        return ModifyUserAgentForTabletServiceLogin;
    }

    /**
     * Returns the map itself, not a copy. Changes made through it show up here, except on the
     * empty default, which rejects them.
     */
    public Map<String, List<Integer>> getAdPacing() {
        return AdPacing;
    }

    public Map<String, List<Integer>> getAdPacingNGL() {
        return AdPacingNGL;
    }

    public boolean getSendAdUsageEventsToFlint() {
        return SendAdUsageEventsToFlint;
    }

    public boolean getDisableRenderRateFlipBeforeFirstAd() {
        return DisableRenderRateFlipBeforeFirstAd;
    }

    public String getAdBrandSafetyMinAppVersion() {
        return AdBrandSafetyMinAppVersion;
    }
}
