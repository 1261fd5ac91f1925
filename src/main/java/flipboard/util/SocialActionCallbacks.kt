package flipboard.util

import android.animation.ArgbEvaluator
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.fragment.app.DialogFragment
import app.dialog.DialogListenerAdapter
import com.flipboard.bottomsheet.BaseViewTransformer
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.OnSheetDismissedListener
import com.google.android.material.snackbar.Snackbar
import flip.create.dialog.FlipArgs
import flipboard.activities.BaseActivity
import flipboard.app.R
import flipboard.gui.MessageToast
import flipboard.model.ConfigService
import flipboard.model.Commentary
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.FlapObjectResult
import flipboard.model.UserState
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import rx.NoOpObserver
import kotlin.jvm.internal.Ref
import java.io.IOException

// The listeners and callbacks of SocialActions' dialogs, sheets and requests.

/** Gives the share sheet's dimmed screen its background back once the sheet is gone. */
class ShareSheetDismissCallback(
    private val disableEntireScreen: Boolean,
    private val activity: BaseActivity,
    private val previousBackground: Drawable?,
) : BottomSheetLayout.OnSheetStateChangeListener {
    override fun onSheetStateChanged(state: BottomSheetLayout.State) {
        if (state == BottomSheetLayout.State.HIDDEN) {
            if (disableEntireScreen) {
                activity.contentView.background = previousBackground
            }
            activity.bottomSheet.removeOnSheetStateChangeListener(this)
        }
    }
}

/** Gives the view the share overlay animated its background back once the sheet is gone. */
class BottomSheetExpandCallback(
    private val activity: BaseActivity,
    private val view: View,
    private val previousBackground: Drawable?,
) : BottomSheetLayout.OnSheetStateChangeListener {
    override fun onSheetStateChanged(state: BottomSheetLayout.State) {
        if (state == BottomSheetLayout.State.HIDDEN) {
            view.background = previousBackground
            activity.bottomSheet.removeOnSheetStateChangeListener(this)
        }
    }
}

/** Puts the view moved into the add-to-magazine sheet back, and its neighbours back to normal layers. */
class BottomSheetSlideCallback(
    private val activity: BaseActivity,
    private val view: View,
    private val siblingViews: List<View>,
) : OnSheetDismissedListener {
    override fun onDismissed(bottomSheet: BottomSheetLayout) {
        view.translationX = 0f
        view.translationY = 0f
        view.scaleX = 1f
        view.scaleY = 1f
        for (sibling in siblingViews) {
            sibling.alpha = 1f
            sibling.setLayerType(View.LAYER_TYPE_NONE, null)
        }
    }
}

/**
 * Moves and shrinks the item view toward the top of the screen as the add-to-magazine sheet
 * rises, fades its neighbours, and turns the background from [fromColor] to [toColor].
 */
class ColorAnimationCallback(
    private val changeRatio: Float,
    private val view: View,
    private val targetTranslationX: Float,
    private val targetTranslationY: Float,
    private val siblingViews: List<View>,
    private val background: ColorDrawable,
    private val evaluator: ArgbEvaluator,
    private val fromColor: Int,
    private val toColor: Int,
) : BaseViewTransformer() {
    override fun transformView(translation: Float, maxTranslation: Float, peekedTranslation: Float, parent: BottomSheetLayout, view: View?) {
        val progress = if (maxTranslation > 0f) (translation / maxTranslation).coerceIn(0f, 1f) else 0f
        val scale = 1f + (changeRatio - 1f) * progress
        this.view.scaleX = scale
        this.view.scaleY = scale
        this.view.translationX = targetTranslationX * progress
        this.view.translationY = targetTranslationY * progress
        for (sibling in siblingViews) {
            sibling.alpha = 1f - progress
        }
        background.color = evaluator.evaluate(progress, fromColor, toColor) as Int
    }
}

/** Tells the user a block or unblock failed. */
class BlockErrorCallback(private val activity: BaseActivity) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        MessageToast.showErrorOnActivity(activity, activity.getString(R.string.generic_error))
    }
}

/** Sends the block once the user confirms it. */
class BlockSectionDialogListener(private val request: Observable<*>) : DialogListenerAdapter() {
    override fun onPositiveClick(dialog: DialogFragment) {
        request.subscribe({ }, { })
    }
}

/** Runs [onSuccess] when a vote went through. */
class VoteSuccessCallback(private val onSuccess: () -> Unit) : Consumer<Any> {
    override fun accept(result: Any) {
        onSuccess()
    }
}

/** Runs [onFailureToVote] when a vote failed. */
class VoteFailureCallback(private val onFailureToVote: () -> Unit) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        onFailureToVote()
    }
}

/** A server answer that says it failed becomes an error carrying the server's message. */
object FlapResultMapper : Function<FlapObjectResult<String>, FlapObjectResult<String>> {
    override fun apply(result: FlapObjectResult<String>): FlapObjectResult<String> {
        if (!result.success) {
            throw IOException(result.errormessage ?: "flip failed")
        }
        return result
    }
}

/**
 * Told by the flip dialog when [item] was flipped into magazines: counts the flip for the user,
 * reports it, and closes the share screen it was started from ([shareDialog]).
 */
class FlipDialogCallback(
    private val activity: BaseActivity,
    private val navFrom: String,
    private val sectionId: String?,
    private val item: FeedItem,
    private val shareDialog: Boolean,
    private val section: Section?,
    private val filter: UsageEvent.Filter?,
) : FlipArgs {
    override fun onFlipped(magazineIds: List<String>) {
        val user = FlipboardManager.instance.user
        user.updateLocalFlipCount(true)
        user.setHasFlipped(true)
        UsageEvent.create(UsageEvent.EventAction.flip, UsageEvent.EventCategory.item)
            .set(UsageEvent.CommonEventData.section_id, sectionId ?: section?.remoteId)
            .set(UsageEvent.CommonEventData.item_id, item.id)
            .set(UsageEvent.CommonEventData.target_id, magazineIds.joinToString(","))
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.filter, filter)
            .submit()
        if (shareDialog) {
            activity.finish()
        }
    }
}

/** The answer to sharing [item] to its service: reported when it went through, shown when it failed. */
class ShareCallback(
    private val item: FeedItem,
    private val section: Section,
    private val service: ConfigService,
    private val navFrom: String,
    private val activity: BaseActivity,
) : FlapClient.ResponseCallback<Map<String, Any>> {
    override fun onSuccess(result: Map<String, Any>) {
        UsageEvent.create(UsageEvent.EventAction.share, UsageEvent.EventCategory.item)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.item_id, item.id)
            .set(UsageEvent.CommonEventData.target_id, service.id)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit()
    }

    override fun onError(errorMessage: String) {
        FlipboardManager.instance.postToMain(Runnable {
            MessageToast.showErrorOnActivity(activity, errorMessage.ifEmpty { activity.getString(R.string.generic_error) })
        })
    }
}

/** Runs the action the user picked from the share chooser. */
class ChooserDialogListener(private val actions: List<DialogInterface.OnClickListener>) : DialogListenerAdapter() {
    override fun onItemClick(dialog: DialogFragment, which: Int) {
        actions.getOrNull(which)?.onClick(null, which)
    }
}

/** The answer to removing an item from the magazine [section]: reported when it went through. */
class CoverCallback(
    private val section: Section,
    private val navMethod: UsageEvent.MethodEventData,
    private val navFrom: String,
) : FlapClient.ResponseCallback<Map<String, Any>> {
    override fun onSuccess(result: Map<String, Any>) {
        UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.method, navMethod)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.success, 1)
            .submit()
    }

    override fun onError(errorMessage: String) {
        FlipboardManager.instance.log.warning("removing an item from %s failed: %s", section.remoteId, errorMessage)
    }
}

/** The answer to adding [item] to the magazine [section]: the item is shown there; a failure is shown to the user. */
class MagazineRemoveCallback(
    private val section: Section,
    private val item: FeedItem,
    private val activity: BaseActivity,
) : FlapClient.ResponseCallback<Map<String, Any>> {
    override fun onSuccess(result: Map<String, Any>) {
        FlipboardManager.instance.postToMain(Runnable {
            if (!section.containsItem(item)) {
                section.addItems(listOf(item))
            }
        })
    }

    override fun onError(errorMessage: String) {
        FlipboardManager.instance.postToMain(Runnable {
            MessageToast.showErrorOnActivity(activity, errorMessage.ifEmpty { activity.getString(R.string.generic_error) })
        })
    }
}

/** The login prompt: on yes, the sign-in starts. */
class SocialCardDialogListener(private val activity: BaseActivity) : DialogListenerAdapter() {
    override fun onPositiveClick(dialog: DialogFragment) {
        ads.SignInHelper.startSignIn(activity, "social_card")
    }
}

/** The mute-profile prompt: on yes, the profile's user is muted. */
class SectionLinkDialogListener(private val profileSectionLink: FeedSectionLink) : DialogListenerAdapter() {
    override fun onPositiveClick(dialog: DialogFragment) {
        val author = UserState.MutedAuthor()
        author.authorID = profileSectionLink.userID
        author.authorUsername = profileSectionLink.username ?: profileSectionLink.authorUsername
        author.authorDisplayName = profileSectionLink.title ?: profileSectionLink.authorDisplayName
        author.serviceName = profileSectionLink.service ?: "flipboard"
        FlipboardManager.instance.user.muteAuthors(listOf(author))
    }
}

/** With the section's share link (link, permalink), shows the share sheet for [item] standing for the section. */
class SectionShareUrlConsumer(
    private val item: FeedItem,
    private val activity: BaseActivity,
    private val section: Section,
    private val navFrom: String,
    private val filter: UsageEvent.Filter?,
    private val titleRes: Int,
) : Consumer<Pair<String, String>> {
    override fun accept(link: Pair<String, String>) {
        item.sourceURL = link.first
        SocialActions.showShareSheet(activity, item, section, navFrom, filter, titleRes)
    }
}

/** With the section's share link (link, permalink), shows the share sheet for the section. */
class SectionShareLinkConsumer(
    private val section: Section,
    private val activity: BaseActivity,
    private val navFrom: String,
    private val titleRes: Int,
) : Consumer<Pair<String, String>> {
    override fun accept(link: Pair<String, String>) {
        val item = FeedItem()
        item.type = "section"
        item.title = section.title
        item.sourceURL = link.first
        SocialActions.showShareSheet(activity, item, section, navFrom, null, titleRes)
    }
}

/** A report the server refused becomes an error. */
object ReportUserResultConsumer : Consumer<FlipboardBaseResponse> {
    override fun accept(response: FlipboardBaseResponse) {
        if (!response.success) {
            throw IOException(response.errormessage ?: "report failed")
        }
    }
}

/** Tells the user a report failed. */
class ReportUserErrorConsumer(private val activity: BaseActivity) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        MessageToast.showErrorOnActivity(activity, activity.getString(R.string.generic_error))
    }
}

/** The report-comment prompt: on yes, the comment is reported (and its author muted). */
class FlagCommentDialogListener(
    private val comment: Commentary,
    private val section: Section,
    private val item: FeedItem,
    private val view: View,
    private val listener: SocialActions.OnFlagCommentListener,
) : DialogListenerAdapter() {
    override fun onPositiveClick(dialog: DialogFragment) {
        SocialActions.reportComment(comment, section, item, view)
        listener.onCommentFlagged()
    }
}

/**
 * The report-item prompt: on yes, the item is reported with [type] (and taken out of the section
 * with [removeOnFlag]), then [onFlagged] runs; on no, [onCancelled] runs.
 */
class FlagItemDialogListener(
    private val removeOnFlag: Boolean,
    private val item: FeedItem,
    private val section: Section,
    private val type: String?,
    private val onFlagged: View.OnClickListener?,
    private val onCancelled: View.OnClickListener?,
) : DialogListenerAdapter() {
    override fun onPositiveClick(dialog: DialogFragment) {
        FlipboardManager.instance.flapClient.client.flagItem(item.socialActivityId, item.sectionIdToReportWhenFlagged ?: section.remoteId, item.sourceURL, type)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .subscribe(NoOpObserver())
        if (removeOnFlag) {
            section.removeItem(item)
        }
        onFlagged?.onClick(null)
    }

    override fun onNegativeClick(dialog: DialogFragment) {
        onCancelled?.onClick(null)
    }
}

/** Reports how long the follow-the-author snackbar stayed and whether the user followed. */
class SnackbarTimingCallback(private val start: Long, private val actionTaken: Ref.BooleanRef) : Snackbar.Callback() {
    override fun onDismissed(snackbar: Snackbar, event: Int) {
        UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.user_comm)
            .set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.direct_response)
            .set(UsageEvent.CommonEventData.display_style, UsageEvent.DisplayStyle.snackbar)
            .set(UsageEvent.CommonEventData.item_type, UsageEvent.ItemType.like_feedback_snackbar)
            .set(UsageEvent.CommonEventData.time_spent, System.currentTimeMillis() - start)
            .set(UsageEvent.CommonEventData.success, if (actionTaken.element) 1 else 0)
            .submit()
    }
}

/** Tells the user a share to another app failed. */
class ShareResultCallback(private val activity: BaseActivity) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        MessageToast.showErrorOnActivity(activity, activity.getString(R.string.generic_error))
    }
}
