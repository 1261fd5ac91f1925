package flipboard.gui.board

import flipboard.gui.AdView
import flipboard.model.Ad
import flipboard.service.AdManager

/**
 * Display formats of ads, by the size of the ad's item.
 */
object BrandSafety {
    @JvmStatic
    fun is300x250(ad: Ad): Boolean = hasSize(ad, 300, 250)

    @JvmStatic
    fun is300x600(ad: Ad): Boolean = hasSize(ad, 300, 600)

    @JvmStatic
    fun is360x470(ad: Ad): Boolean = hasSize(ad, 360, 470)

    private fun hasSize(ad: Ad, width: Int, height: Int): Boolean {
        val size = ad.item?.getSize() ?: return false
        return size.width == width && size.height == height
    }
}

/** An ad of the "simple" kind (a plain MRAID creative). */
fun isSimpleAd(ad: Ad): Boolean = ad.sub_type == "simple"

/** An ad of the app itself. */
fun isHouseAd(ad: Ad): Boolean = ad.sub_type == "house"

/** A promotion of the app's own content. */
fun isPromoAd(ad: Ad): Boolean = ad.sub_type == "promo"

/**
 * An ad the server marked as requested under brand safety ("1" or "true").
 */
fun isBrandSafeAd(ad: Ad): Boolean = ad.brandsafety == "1" || ad.brandsafety.equals("true", ignoreCase = true)

/**
 * Lets go of the views an ad holds; an MRAID container is destroyed.
 */
fun releaseAd(adHolder: AdManager.PendingAd) {
    (adHolder.view as? AdView)?.destroyMraid()
    adHolder.view = null
    adHolder.viewHolder = null
}
