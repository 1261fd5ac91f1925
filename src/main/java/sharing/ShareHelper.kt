package sharing

import android.content.Intent
import flipboard.activities.BaseActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.core.Observable

/** Hands an item to another app the user picked in the share sheet. */
object ShareHelper {

    /**
     * Sends [item] (its title and link) with the picked app's [intent], reports the share, and
     * closes the share sheet when it [dimmedScreen] (covered the whole screen). Gives the intent
     * sent.
     */
    @JvmStatic
    fun shareToIntent(
        activity: BaseActivity,
        section: Section?,
        item: FeedItem,
        intent: Intent,
        navFrom: String,
        dimmedScreen: Boolean,
        filter: UsageEvent.Filter?,
    ): Observable<Intent> = Observable.fromCallable {
        intent.putExtra(Intent.EXTRA_SUBJECT, item.title)
        intent.putExtra(Intent.EXTRA_TEXT, item.sourceURL)
        activity.startActivity(intent)
        UsageEvent.create(UsageEvent.EventAction.share, if (item.isSection) UsageEvent.EventCategory.section else UsageEvent.EventCategory.item)
            .set(UsageEvent.CommonEventData.section_id, section?.remoteId)
            .set(UsageEvent.CommonEventData.item_id, item.id)
            .set(UsageEvent.CommonEventData.target_id, intent.component?.packageName)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.filter, filter)
            .submit()
        if (dimmedScreen) {
            activity.bottomSheet.dismissSheet()
        }
        intent
    }
}
