package flipboard.util

import ads.DfpAdHelper
import android.net.Uri
import flipboard.gui.board.AdHelper
import flipboard.gui.board.BoardRenderContext
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.service.AdOverrides
import flipboard.service.Section

/**
 * The ad tag (a VAST request to the ad network) the video player's ad loader fetches a pre-roll
 * ad with.
 */
object AdTagUriBuilder {

    private const val AD_TAG_BASE = "https://pubads.g.doubleclick.net/gampad/ads"

    /**
     * The tag for a pre-roll before [item] of [section]: the ad unit is the override set in the
     * debug settings, else the unit of the ad server's [ad], else the section's ad unit; with
     * none of them there is no tag (null). The targeting values are the section's ad parameters
     * with the brand safety data of [context].
     */
    @JvmStatic
    fun buildAdTagUri(section: Section, item: FeedItem, ad: Ad?, context: BoardRenderContext?): Uri? {
        val sectionUnit = section.meta.adHints?.let { DfpAdHelper.findDfpAdUnit(it) }
        val unitId = AdOverrides.prerollAdOverride ?: ad?.item?.dfp_unit_id ?: sectionUnit?.unit_id ?: return null
        val params = AdHelper.buildAdParams(false, context != null, 0, true, sectionUnit, context)
        val custParams = params.entries.joinToString("&") { (key, value) -> "${Uri.encode(key)}=${Uri.encode(value.toString())}" }
        val builder = Uri.parse(AD_TAG_BASE).buildUpon()
            .appendQueryParameter("iu", unitId)
            .appendQueryParameter("sz", "640x480")
            .appendQueryParameter("gdfp_req", "1")
            .appendQueryParameter("output", "vast")
            .appendQueryParameter("env", "vp")
            .appendQueryParameter("unviewed_position_start", "1")
            .appendQueryParameter("correlator", System.currentTimeMillis().toString())
            .appendQueryParameter("cust_params", custParams)
        item.sourceURL?.let { builder.appendQueryParameter("description_url", it) }
        return builder.build()
    }
}
