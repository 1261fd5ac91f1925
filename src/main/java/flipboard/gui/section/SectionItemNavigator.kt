/*
 * Routes a tapped feed entry to the screen that shows it. openItem sends collection items to
 * CustomTabItemOpener when custom tabs are enabled, and everything else to dispatchItem.
 * dispatchItem unwraps ads and picks a destination from the entry's type: a linked section, an
 * album, a routed layout item, a video or the item detail screen. Detail launches pass through
 * launchItemIntent and startItemActivity, which add extras, make sure the section holds the item
 * and start the activity for a result.
 */
package flipboard.gui.section

import android.app.ActivityOptions
import android.content.Intent
import android.net.Uri
import android.view.View
import ads.IntentFactory
import ads.VideoIntentHelper
import app.usage.AdTracker
import com.flipboard.data.models.AdWrapperEntry
import com.flipboard.data.models.BlockItem
import com.flipboard.data.models.ClickLoggedEntry
import com.flipboard.data.models.CollectionItem
import com.flipboard.data.models.CoverEntry
import com.flipboard.data.models.FeedEntry
import com.flipboard.data.models.FeedItemWrapper
import com.flipboard.data.models.RoutedEntry
import com.flipboard.data.models.SectionLinkEntry
import com.flipboard.data.models.TrackedEntry
import flipboard.activities.BaseActivity
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.service.AdManager
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.SocialActions
import res.R

/**
 * Opens an item, handling nesting and creating an appropriate intent depending on the dynamic
 * type.
 *
 * @param integer The item index in the round up carousel if this tile is displayed in one, or null
 * otherwise.
 */
fun openItem(
    initialItem: FeedEntry<FeedItem>,
    section: Section,
    integer: Int? = null,
    activity: BaseActivity,
    opened_from_seneca: Boolean,
    itemView: View?,
    navFrom: String,
    launchFromImageClick: Boolean = false,
    shouldOpenComment: Boolean = false,
    filter: UsageEvent.Filter? = null
) {
    // The custom-tab path ignores integer, shouldOpenComment and launchFromImageClick.
    if ((initialItem is CollectionItem<*>) && CustomTabItemOpener.isCustomTabsEnabled()) {
        CustomTabItemOpener.openItem(
            item = initialItem as CollectionItem<FeedItem>,
            section = section,
            activity = activity,
            opened_from_seneca = opened_from_seneca,
            itemView = itemView,
            navFrom = navFrom,
            filter = filter
        )
    } else {
        dispatchItem(
            initialItem,
            section,
            integer,
            activity,
            opened_from_seneca,
            itemView,
            navFrom,
            shouldOpenComment,
            launchFromImageClick,
            filter
        )
    }
}

internal fun dispatchItem(
    initialItem: FeedEntry<FeedItem>,
    section: Section,
    integer: Int?,
    activity: BaseActivity,
    opened_from_seneca: Boolean,
    itemView: View?,
    navFrom: String,
    shouldOpenComment: Boolean,
    launchFromImageClick: Boolean,
    filter: UsageEvent.Filter?
) {
    // item is unwrapped below for the type checks, but initialItem is kept, so later branches
    // still read the id and feedItem of the entry the caller passed.
    var item = initialItem
    var ad: Ad? = null
    if (item is AdWrapperEntry) {
        val referredItem = item.referredItem
        // The click is logged first. An ad flagged deeplink_clicks opens the wrapper's url through
        // ACTION_VIEW and stops there. Otherwise dispatch continues with the wrapped entry, and
        // the ad is kept for launching and metric logging. A wrapper whose referred item is not an
        // Ad is left unchanged.
        if (referredItem is Ad) {
            ad = referredItem

            // Log the click.
            AdManager.logAdClick(item.clickValue, item.clickUrls, referredItem, false)
            if (referredItem.deeplink_clicks) {
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(item.url)))
                return
            }

            item = item.wrappedEntry
        }
    }
    // Cover entries are not opened; the tap does nothing.
    if (item is CoverEntry) {
        return
    }
    // Branch order matters: an entry that matches several types takes the first match.
    if (item is SectionLinkEntry) {
        // navFrom "layout" is reported as "section_item" for section launches; any other value
        // passes through unchanged.
        val nav = if (navFrom == "layout")
            "section_item"
        else
            navFrom
        SectionLauncher
            .createFromValidLink(item.targetLink, ad, section)
            .launch(
                activity,
                nav,
                section.sectionId,
                item.id,
                firstItemFilter = filter
            )
    } else if (item is BlockItem) {
        SocialActions.openItemDetail(initialItem.feedItem, activity, "item-album")
    } else if (item is RoutedEntry) {
        SectionDispatcher.showLayoutItem(
            SectionNavigation(activity, section, "layout_item", usageFilter = filter),
            ItemSpecs.Item(initialItem.feedItem, expanded = true))
    } else if (FlipboardManager.getInstance().isTv && item !is FeedItemWrapper) {
        val intent = IntentFactory.createDetailIntentWithOptions(
            activity, initialItem.id, section.sectionId, navFrom, shouldOpenComment, filter
        )
        startItemActivity(intent, initialItem, ad, section, integer, activity, itemView, launchFromImageClick)
    } else if (item is FeedItemWrapper) {
        VideoIntentHelper.launchVideo(
            context = activity,
            sid = section.sectionId,
            sectionRemoteId = section.remoteId,
            sectionService = section.service,
            extra = when {
                initialItem.sectionLink?.sourceUrl == null -> null
                section.meta.videoIcon -> null
                else -> initialItem.sectionLink?.sourceUrl
            },
            feedItem = initialItem.feedItem,
            videoUrl = initialItem.feedItem.videoUrl,
            navFrom = navFrom,
            logUsage = true,
            autoPlay = false,
            filter = filter
        )
    } else {
        // Entries of this type have their click recorded through AdTracker before the detail
        // intent is built.
        if (item is ClickLoggedEntry) {
            AdTracker.logItemClick(section, initialItem.feedItem, 0)
        }
        launchItemIntent(
            activity, section, initialItem, ad, integer, opened_from_seneca, itemView, navFrom,
            launchFromImageClick, shouldOpenComment, filter
        )
    }
}

private fun launchItemIntent(
    activity: BaseActivity,
    section: Section,
    initialItem: FeedEntry<FeedItem>,
    ad: Ad?,
    integer: Int?,
    opened_from_seneca: Boolean,
    itemView: View?,
    navFrom: String,
    launchFromImageClick: Boolean,
    shouldOpenComment: Boolean,
    filter: UsageEvent.Filter?
) {
    val intent = IntentFactory.createDetailIntentWithOptions(
        activity, initialItem.id, section.sectionId, navFrom, shouldOpenComment, filter
    )
    // These extras are added only when opened_from_seneca is true; the first copies the activity's
    // launchedByFlipboard value.
    if (opened_from_seneca) {
        intent.putExtra(
            "launched_by_flipboard_activity",
            activity.launchedByFlipboard)
        intent.putExtra("opened_from_seneca", true)
    }
    startItemActivity(intent, initialItem, ad, section, integer, activity, itemView, launchFromImageClick)
}

private fun startItemActivity(
    intent: Intent,
    item: FeedEntry<FeedItem>,
    ad: Ad?,
    section: Section,
    integer: Int?,
    activity: BaseActivity,
    itemView: View?,
    launchFromImageClick: Boolean
) {
    intent.putExtra(
        "extra_item_promoted",
        launchFromImageClick
    )
    // The carousel position is put only when integer is non-null, so its absence means the tile
    // was not in a carousel.
    integer?.apply { intent.putExtra("position_in_round_up_item_carousel", this) }
    // The item is added only when findItemById misses, so it is never added to the section twice.
    if (section.findItemById(item.id) == null) {
        section.addItems(listOf(item.feedItem))
    }
    // On TV with a known view, the new screen scales up from the tapped view's bounds: offset 0,0,
    // at the view's full width and height.
    if (FlipboardManager.getInstance().isTv && itemView != null) {
        val options = ActivityOptions.makeScaleUpAnimation(itemView, 0, 0,
            itemView.width, itemView.height)
        IntentFactory.startItemActivityForResultWithBundle(
            activity,
            item.feedItem,
            section,
            intent,
            20034,
            options.toBundle())
    } else {
        IntentFactory.startItemActivityForResult(
            activity, item.feedItem, section, intent, 20034)
        if (item is TrackedEntry) {
            // overridePendingTransition must follow the start call directly to affect that launch.
            // Only TrackedEntry items get this animation, and their metric URL, when present, is
            // logged with the ad found earlier.
            activity.overridePendingTransition(R.anim.item_detail_enter, 0)
            val link = item.trackingInfo
            link?.metricUrl?.also { trackingUrl ->
                AdManager.logAdMetricSimple(trackingUrl, ad, true, false)
            }
        }
    }
}
