/*
 * Offers a confirm dialog to see less of a franchise. A confirmed opt-out is sent to the server on
 * an IO thread, with the result handled on the main thread.
 */
package flipboard.gui.board

import android.app.Activity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import res.R

object BoardMenus {
    /**
     * Offers to stop showing the group [item] belongs to (the franchise [sectionLink] names). A
     * confirmed opt-out is sent to the server as a negative preference, and the item leaves the
     * section.
     */
    @JvmStatic
    fun showOptOut(activity: Activity, section: Section, item: FeedItem, sectionLink: FeedSectionLink, optOutId: String) {
        // The server gets the group id, the section's remote id and the current time in seconds
        // (milliseconds divided by 1000).
        MaterialAlertDialogBuilder(activity)
            .setTitle(sectionLink.title)
            .setNegativeButton(R.string.cancel_button, null)
            .setPositiveButton(R.string.see_less) { _, _ ->
                FlipboardManager.instance.flapClient.client
                    .sendNegativePreference("franchise", optOutId, section.remoteId, System.currentTimeMillis() / 1000, false)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        if (result.success) {
                            // The item leaves the section only on a successful answer; an
                            // unsuccessful answer leaves it in place, and an error shows the
                            // generic error dialog.
                            section.removeItem(item)
                        }
                    }, { BoardDialogs.showErrorDialog(activity) })
                // The show_less event is submitted as soon as the user confirms, before the server
                // answers and whatever the outcome.
                UsageEvent.create(UsageEvent.EventAction.show_less, UsageEvent.EventCategory.section)
                    .set(UsageEvent.CommonEventData.section_id, section.remoteId)
                    .set(UsageEvent.CommonEventData.item_id, item.id)
                    .set(UsageEvent.CommonEventData.target_id, optOutId)
                    .submit()
            }
            .show()
    }
}
