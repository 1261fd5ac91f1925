package flipboard.gui.section

import flipboard.model.FeedItem
import flipboard.model.SectionPageTemplate
import flipboard.service.Section

/**
 * The items of one page of a section, placed by a [SectionPageTemplate]. A page may carry a
 * pagebox (a box of extra items), belong to a franchise (a titled group of stories, possibly
 * sponsored) and carry open measurement data for its ad.
 *
 * @param section the section the page belongs to, if known
 * @param state whether the page's items are loaded
 */
class Group(
    val section: Section?,
    val template: SectionPageTemplate,
    items: List<FeedItem>,
    val state: State,
) {
    constructor(section: Section?, template: SectionPageTemplate, item: FeedItem, state: State) :
        this(section, template, listOf(item), state)

    enum class State {
        /** The page stands in while the section loads. */
        LOADING,

        /** The page shows items of the section. */
        LOADED
    }

    enum class PageType {
        /** A page of regular items. */
        REGULAR,

        /** A page holding an ad. */
        AD
    }

    /** How a pagebox is laid out and where it sits. */
    class PageboxHints(val type: String?, val pageIndex: Int)

    /** A box of extra items shown on a page. */
    class Pagebox(val pageboxHints: PageboxHints?, val usageType: String?, val items: List<FeedItem>?)

    /** The franchise (titled group of stories) a page belongs to, and its lead item. */
    class FranchiseMeta(val item: FeedItem?, val title: String?)

    val items: List<FeedItem> = items

    var pageType: PageType = PageType.REGULAR
    var hideHeader: Boolean = false
    var pagebox: Pagebox? = null
    var franchiseMeta: FranchiseMeta? = null
    var openMeasurementVerification: List<Any>? = null

    /** Set once the page's items were checked to be safe next to an ad. */
    @JvmField
    var isBrandSafetyOk: Boolean = false

    val isPageboxUsed: Boolean
        get() = pagebox != null

    companion object {
        /**
         * How well [item] fits [area] of a page [totalWidth] by [totalHeight] pixels: bigger areas
         * score higher, an item with an image gains in a big area and loses in a small one, text
         * gains a little in small areas, and a status (its caption padded on both sides) loses in an
         * area narrower than the page. The reasons are appended to [reason].
         */
        @JvmStatic
        fun score(
            totalWidth: Int,
            totalHeight: Int,
            area: SectionPageTemplate.Area,
            section: Section,
            item: FeedItem,
            landscape: Boolean,
            reason: StringBuilder,
        ): Int {
            val areaWidth = area.getWidth(landscape) * totalWidth
            val areaHeight = area.getHeight(landscape) * totalHeight
            val share = (area.getWidth(landscape) * area.getHeight(landscape) * 100).toInt()
            var score = share
            reason.append("area ").append(share)
            val hasImage = item.availableImage != null
            if (hasImage) {
                val bonus = if (areaWidth * areaHeight >= totalWidth * totalHeight / 3f) 30 else -20
                score += bonus
                reason.append(", image ").append(bonus)
            } else if (share < 34) {
                score += 10
                reason.append(", text in small area 10")
            }
            if (item.isStatus && area.getWidth(landscape) < 1f) {
                score -= 50
                reason.append(", status in part of the width -50")
            }
            if (item.isVideo) {
                score += 10
                reason.append(", video 10")
            }
            if (section.isMagazine && item.isSectionCover) {
                score += 20
                reason.append(", cover 20")
            }
            return score
        }
    }
}
