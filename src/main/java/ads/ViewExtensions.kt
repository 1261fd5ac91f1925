package ads

import android.view.View
import flipboard.activities.BaseActivity
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager

/** The activity this view is shown in. */
val View.activity: BaseActivity
    get() = ViewUtils.getActivity(this)

/** [items] without those the user has hidden or muted (by source or author). */
fun filterHiddenItems(items: List<FeedItem>): List<FeedItem> {
    val user = FlipboardManager.instance.user
    return items.filter { !user.isItemHidden(it, true) }
}
