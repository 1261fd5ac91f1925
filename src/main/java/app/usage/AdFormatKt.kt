/*
 * Maps feed items and ads to short type labels by ordered checks in which the first match wins. Ad
 * labels for several formats also get a suffix looked up from the ad's mediation adapter class
 * name.
 */
package app.usage

import ads.VideoSourceResolver
import flipboard.gui.board.BrandSafety
import flipboard.gui.section.item.DiscoModStyle
import flipboard.model.Ad
import flipboard.model.FeedItem

/**
 * The checks run in the order section, image, video, AMP, disco module, so an item with several
 * flags takes the first one. A section whose feedType is null reports "section", and any item that
 * matches none of them falls through to "embedded_webview".
 */
fun FeedItem.getFeedType(): String? = if (isSection) section?.feedType ?: "section" else
    if (isImage) "image" else
        if (isVideo) "video_" + VideoSourceResolver.resolveSourceType(videoUrl, mimeType, service, getH264URL()).usageName else
            if (isAMP) "amp_webview" else
                if (isDiscoMod) when (discoModStyle) {
                    DiscoModStyle.GRID -> "grid"
                    DiscoModStyle.CAROUSEL -> "carousel"
                } else
                    "embedded_webview"


/**
 * Branch order sets priority: a sponsored storyboard that is also full page is reported as
 * "promoted_storyboard", not "fullscreen".
 */
private fun resolveAdType(ad: Ad): String {
    return when {
        ad.item?.isSponsoredStoryboard == true -> "promoted_storyboard"
        ad.isNoAd -> "no_ad"
        ad.isFullPage || (ad.item?.isMraidFullBleed == true || ad.item?.isCinemaLoop == true) -> "fullscreen"
        ad.isVast -> "vast"
        ad.isDfpVideoAd -> "native_video" + getMediationSuffix(ad)
        ad.isFacebookAd -> "native_facebook"
        BrandSafety.is300x250(ad) -> "300x250" + getMediationSuffix(ad)
        BrandSafety.is300x600(ad) -> "300x600" + getMediationSuffix(ad)
        BrandSafety.is360x470(ad) -> "360x470" + getMediationSuffix(ad)
        ad.item?.isNativeAd == true || ad.item?.isNativeAdx == true -> "native_display" + getMediationSuffix(ad)
        ad.item?.isGroup == true -> "promoted_collection"
        else -> "unknown" + getMediationSuffix(ad)
    }
}

/**
 * Gives "_" plus the mapped name, or an empty string when the class name has no entry in the map,
 * in which case labels such as "300x250" stay bare.
 */
private fun getMediationSuffix(ad: Ad): String {
    return Ad.MEDIATION_ADAPTER_CLASS_NAMES.get(ad.mediationAdapterClassName)?.let { "_$it" } ?: ""
}
