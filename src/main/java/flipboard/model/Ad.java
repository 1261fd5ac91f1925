package flipboard.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import flipboard.service.AdManager;
import json.SerializableModel;

/**
 * An ad as the ad server sends it: its type, the item to show, the tracking URLs and the pacing
 * rules. Fields below the JSON ones are set on the client while the ad is placed.
 */
public class Ad extends SerializableModel {

    /** Short names of the mediation adapters, for usage events. */
    public static final Map<String, String> MEDIATION_ADAPTER_CLASS_NAMES;

    static {
        Map<String, String> names = new HashMap<>();
        names.put("com.google.ads.mediation.admob.AdMobAdapter", "admob");
        names.put("com.google.ads.mediation.facebook.FacebookMediationAdapter", "facebook");
        names.put("com.google.ads.mediation.inmobi.InMobiMediationAdapter", "inmobi");
        names.put("com.google.ads.mediation.applovin.AppLovinMediationAdapter", "applovin");
        MEDIATION_ADAPTER_CLASS_NAMES = Collections.unmodifiableMap(names);
    }

    public int ad_id;
    public String flint_ad_id;
    public String flint_bidder;
    public String orderId;
    public Long queryId;
    public String lineItemId;
    public String ad_type;
    public String sub_type;
    public FeedItem item;
    public List<Asset> assets;
    public String impressionValue;
    public List<String> impression_tracking_urls;
    public String click_value;
    public List<String> click_tracking_urls;
    public AdMetricValues metricValues;
    public List<Object> vendor_verification_scripts;
    public boolean opensdk_preembedded;
    public boolean deeplink_clicks;
    public int min_pages_before_shown;
    public int min_items_before_shown;
    /** Seconds the ad may wait to be shown after it arrived; 0 for no limit. */
    public long expires_in;
    public String flcpm;
    public String brandsafety;
    public String franchiseId;
    public String franchiseType;

    // Set on the client.
    public int position;
    public int placementIndex = -1;
    public String sectionId;
    public int adDrift;
    public boolean impressionLogged;
    public String impressionReason;
    public String mediationAdapterClassName;
    public long loadingTime;
    public transient Asset asset;
    public transient AdManager.PendingAd dfp_companion_ad;
    private int page;
    private long time;

    public boolean isNoAd() {
        return "no-ad".equals(ad_type);
    }

    public boolean isNative() {
        return "native".equals(ad_type);
    }

    public boolean isVast() {
        return item != null && item.isVast();
    }

    /** Ads that come with display assets fill a whole page. */
    public boolean isFullPage() {
        return assets != null && !assets.isEmpty();
    }

    public boolean isFacebookAd() {
        return "facebook".equals(sub_type);
    }

    public boolean isDfpVideoAd() {
        return item != null && item.dfpUnifiedNativeAd != null && item.dfpUnifiedNativeAd.getMediaContent() != null
                && item.dfpUnifiedNativeAd.getMediaContent().hasVideoContent();
    }

    /** Ads filled by another network (GAM, Facebook) rather than carrying their own content. */
    public boolean isThirdPartyNetworkAd() {
        return isFacebookAd() || "dfp_redirect".equals(sub_type) || "native_adx".equals(sub_type);
    }

    /** A no-ad is valid as it is; any other ad needs a type and an item to show. */
    public boolean isValid() {
        return isNoAd() || (ad_type != null && item != null);
    }

    public boolean isExpired(long now) {
        return expires_in > 0 && time > 0 && now - time > expires_in * 1000L;
    }

    public String getImpressionValue() {
        return impressionValue;
    }

    public AdMetricValues getMetricValues() {
        return metricValues;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    public int getPosition() {
        return position;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setLoadingTime(long loadingTime) {
        this.loadingTime = loadingTime;
    }

    /**
     * The asset whose size is nearest to the given screen size. With [fitOnly] only assets that
     * fit the screen are taken, if there are any.
     */
    public Asset getBestAssetToDisplay(int screenWidth, int screenHeight, boolean fitOnly) {
        if (assets == null || assets.isEmpty()) {
            return null;
        }
        Asset best = null;
        long bestDistance = Long.MAX_VALUE;
        boolean anyFits = false;
        if (fitOnly) {
            for (Asset a : assets) {
                if (a.fits(screenWidth, screenHeight)) {
                    anyFits = true;
                    break;
                }
            }
        }
        for (Asset a : assets) {
            if (anyFits && !a.fits(screenWidth, screenHeight)) {
                continue;
            }
            long distance = Math.abs((long) a.width - screenWidth) + Math.abs((long) a.height - screenHeight);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = a;
            }
        }
        return best;
    }

    /** One rendition of a page ad's image. */
    public static class Asset extends SerializableModel {
        public String url;
        public int width;
        public int height;

        boolean fits(int screenWidth, int screenHeight) {
            return width <= screenWidth && height <= screenHeight;
        }
    }

    /** What the video player needs to play a video ad. */
    public static class VideoInfo extends SerializableModel {
        public String url;
        public AdMetricValues metric_values;
        public boolean vertical;
    }
}
