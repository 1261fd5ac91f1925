/*
 * Opens a feed item in a browser custom tab instead of the in-app detail screen, when a global
 * preference turns that on. openItem builds the tab's toolbar, its animations, a share action and
 * a menu from PendingIntents made by the private helpers, then logs an item enter event. It leaves
 * a releasable on the activity that logs time spent when run. It then hands the tab to
 * CustomTabLauncher with a callback that opens the item through dispatchItem instead.
 */
package flipboard.gui.section

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.SystemClock
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import ads.CustomTabLauncher
import app.usage.AdTracker
import app.util.getColorCompat
import app.util.getDrawableCompat
import app.util.withMutability
import com.flipboard.data.models.CollectionItem
import flipboard.activities.BaseActivity
import flipboard.activities.CommentsActivity
import flipboard.activities.ShareActivity
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.GlobalPrefs
import flipboard.service.Section
import flipboard.social.IntentShareActivity
import flipboard.toolbox.usage.UsageEvent
import links.ItemLinkFormatter
import res.R

object CustomTabItemOpener {

    /**
     * Rasterises a drawable resource at its intrinsic size, because the tab builder takes Bitmaps
     * for icons. The drawable must report a positive intrinsic width and height, since
     * Bitmap.createBitmap rejects zero or negative sizes.
     */
    private fun drawableToBitmap(context: Context, drawableId: Int): Bitmap {
        val drawable: Drawable = context.getDrawableCompat(drawableId)
        val bitmap: Bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    private fun createCommentsPendingIntent(
        activity: BaseActivity,
        section: Section,
        item: FeedItem,
        navFrom: String,
        filter: UsageEvent.Filter?
    ): PendingIntent {
        val commentsIntent: Intent = CommentsActivity.createIntent(
            activity,
            section,
            item,
            navFrom,
            false,
            filter
        )
        // All three helpers use request code 7777. Android tells PendingIntents apart by request
        // code plus the intent's component, action and data, not by its extras, so here they
        // differ only by target activity. FLAG_CANCEL_CURRENT drops any earlier match, so the
        // extras of the item opened now are the ones delivered.
        return PendingIntent.getActivity(
            activity.applicationContext,
            7777,
            commentsIntent,
            PendingIntent.FLAG_CANCEL_CURRENT.withMutability(false)
        )
    }

    private fun createSharePendingIntent(
        activity: BaseActivity,
        itemUrl: String?
    ): PendingIntent {
        val shareIntent = Intent(activity, ShareActivity::class.java)
        // Sends only the item's URL, which may be null, and marks the share as started from the
        // detail screen inside a custom tab.
        shareIntent.putExtra(Intent.EXTRA_TEXT, itemUrl)
        shareIntent.putExtra("flipboard.extra.navigating.from", "detail")
        shareIntent.putExtra("flipboard.extra.from.custom.tab", true)
        return PendingIntent.getActivity(
            activity.applicationContext,
            7777,
            shareIntent,
            PendingIntent.FLAG_CANCEL_CURRENT.withMutability(false))
    }

    private fun createIntentSharePendingIntent(
        activity: BaseActivity,
        feedItem: CollectionItem<FeedItem>,
        section: Section,
        navFrom: String
    ): PendingIntent {
        // Unlike createSharePendingIntent, this hands the whole item and section to
        // IntentShareActivity rather than just a URL.
        val shareIntent = IntentShareActivity.createIntent(activity, section, feedItem, navFrom)
        return PendingIntent.getActivity(
            activity.applicationContext,
            7777,
            shareIntent,
            PendingIntent.FLAG_CANCEL_CURRENT.withMutability(false))
    }

    /**
     * Reads the global flag that picks custom tabs for items; it is false while the preference is
     * unset.
     */
    fun isCustomTabsEnabled(): Boolean {
        return GlobalPrefs.getGlobalSharedPrefs().getBoolean("pref_key_use_chrome_custom_tabs", false)
    }

    fun openItem(
        item: CollectionItem<FeedItem>,
        section: Section,
        activity: BaseActivity,
        opened_from_seneca: Boolean,
        itemView: View?,
        navFrom: String,
        filter: UsageEvent.Filter?,
    ) {
        val shareIcon: Bitmap = drawableToBitmap(activity, R.drawable.ic_system_common_share_android)
        val builder = CustomTabsIntent.Builder(activity.customTabSession).setToolbarColor(
            activity.getColorCompat(R.color.custom_tab_primary)
        )
        // Custom enter and exit animations are set only on phones; other devices keep the default
        // transitions.
        if (FlipboardManager.getInstance().isPhone) {
            builder.setStartAnimations(activity, R.anim.custom_tab_enter, R.anim.custom_tab_exit)
            builder.setExitAnimations(activity, R.anim.custom_tab_return_enter, R.anim.custom_tab_return_exit)
        }

        // The toolbar action button shares through IntentShareActivity with navFrom fixed to
        // "detail". The overflow menu offers a URL-only share and the comments screen for the same
        // item, which uses the caller's navFrom and filter.
        val customTabsItentBuilder = builder
            .setActionButton(
                shareIcon,
                activity.getString(R.string.share_button),
                createIntentSharePendingIntent(activity, item, section, "detail"))
            .addMenuItem(
                activity.getString(R.string.share_item),
                createSharePendingIntent(activity, item.url))
            .addMenuItem(
                activity.getString(R.string.comments),
                createCommentsPendingIntent(activity, section, item.feedItem, navFrom, filter))
            .setCloseButtonIcon(drawableToBitmap(activity, R.drawable.ic_system_common_clear))
            .setSecondaryToolbarColor(activity.getColorCompat(R.color.custom_tab_secondary))


        val customTabsIntent: CustomTabsIntent = customTabsItentBuilder
            .build()

        // The enter event is submitted before the tab launches. Its target_id is the topic tag of
        // the item's topic link, or null when there is none, and filter is set only when one is
        // given.
        val enterEvent: UsageEvent = AdTracker.createItemEvent(
            UsageEvent.EventCategory.item,
            UsageEvent.EventAction.enter,
            section,
            item.feedItem,
            null
        )
        enterEvent.set(
            UsageEvent.CommonEventData.target_id,
            item.feedItem.topicSectionLink?.topicTag
        )
        enterEvent.set(UsageEvent.CommonEventData.nav_from, navFrom)
        if (filter != null) {
            enterEvent.set(UsageEvent.CommonEventData.filter, filter)
        }
        enterEvent.submit(true)
        val startingLoadTime: Long = SystemClock.elapsedRealtime()
        // The releasable captures the start time. Whenever the activity runs it, the elapsed span
        // is posted as a TimeSpentEvent for the section and sent as time_spent on a viewed event.
        // For example, with a start at 10000 ms and a run at 25000 ms, 15000 ms is reported.
        activity.pendingReleasable = BaseActivity.Releasable {
            val sectionLoadTime: Long = SystemClock.elapsedRealtime() - startingLoadTime
            SectionViewState.eventBus.post(TimeSpentEvent(section.sectionId, sectionLoadTime))
            val viewedEvent: UsageEvent = AdTracker.createItemEvent(
                UsageEvent.EventCategory.item,
                UsageEvent.EventAction.viewed,
                section,
                item.feedItem,
                null
            )
            viewedEvent.set(UsageEvent.CommonEventData.time_spent, sectionLoadTime)
            viewedEvent.submit()
        }
        val customTab: String? = ItemLinkFormatter.format(item)
        // alternateUrl is preferred; url is used only when alternateUrl is null.
        val intentUrl = Uri.parse(item.alternateUrl ?: item.url)
        // The callback ignores the activity and URI it receives. It opens the item through
        // dispatchItem with no carousel index, no comment or promoted flag and no usage filter.
        CustomTabLauncher.launch(activity, customTabsIntent, intentUrl, customTab) { customTabActivity, uri ->
            dispatchItem(
                item,
                section,
                null,
                activity,
                opened_from_seneca,
                itemView,
                navFrom,
                false,
                false,
                null
            )
        }
    }
}
