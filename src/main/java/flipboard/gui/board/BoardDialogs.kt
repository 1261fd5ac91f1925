/*
 * Builds the dialogs for the user's own magazines (a menu, rename, delete confirmation and a
 * generic error) and the usage events around creating, editing, deleting and inviting. A rename
 * goes through the flap API on an IO thread and its result is handled on the main thread, while
 * deletion is handed to MagazineActions. Most events start from createEvent, which fixes the
 * action, category, type, success flag and origin, so each caller only adds its own fields and
 * submits.
 */
package flipboard.gui.board

import android.app.Activity
import android.view.LayoutInflater
import android.widget.EditText
import ads.MagazineActions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.activities.BaseActivity
import flipboard.model.BoardsResponse
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import flipboard.service.MagazineVisibility
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import res.R

/**
 * The dialogs around the user's magazines and boards, and the usage events of creating them.
 */
object BoardDialogs {

    /**
     * The menu of one of the user's magazines: edit its title, or delete it.
     */
    @JvmStatic
    fun showMagazineMenu(activity: BaseActivity, section: Section, magazine: Magazine, method: UsageEvent.MethodEventData, navFrom: String) {
        // The order of these labels is the index the click handler gets, so index 0 is edit and
        // any other index is delete.
        val items = arrayOf(activity.getString(R.string.edit_magazine), activity.getString(R.string.delete_magazine))
        MaterialAlertDialogBuilder(activity)
            .setTitle(magazine.title)
            .setItems(items) { _, which ->
                when (which) {
                    // No callback is passed, so a successful rename only changes the title on this
                    // Magazine object.
                    0 -> editMagazine(magazine, activity, null, navFrom)
                    else -> deleteMagazine(activity, section, true, method, navFrom)
                }
            }
            .show()
    }

    @JvmStatic
    fun showErrorDialog(activity: Activity) {
        // When the activity is already finishing, no dialog is shown at all.
        if (activity.isFinishing) {
            return
        }
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.generic_error_title)
            .setMessage(R.string.error_generic)
            .setPositiveButton(R.string.ok_button, null)
            .show()
    }

    /**
     * Reports a contributor invite: the magazine, the invite details and the link sent.
     */
    @JvmStatic
    fun logInviteContributor(action: UsageEvent.EventAction, remoteId: String, details: String?, inviteLink: String, navFrom: String) {
        // The caller picks the action; the invite details go into the type field and the link into
        // the url field.
        UsageEvent.create(action, UsageEvent.EventCategory.social)
            .set(UsageEvent.CommonEventData.section_id, remoteId)
            .set(UsageEvent.CommonEventData.type, details)
            .set(UsageEvent.CommonEventData.url, inviteLink)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit()
    }

    /**
     * Reports a board creation; [status] is 1 for success, 0 for failure, and the created board
     * is given on success.
     */
    @JvmStatic
    @JvmOverloads
    fun trackBoardCreation(type: String, status: Int, navFrom: String?, board: BoardsResponse.Board? = null) {
        // The board type goes into display_style; on failure no board is given, so section_id is
        // set to null.
        createEvent("create_board", status, navFrom)
            .set(UsageEvent.CommonEventData.display_style, type)
            .set(UsageEvent.CommonEventData.section_id, board?.remoteid)
            .submit()
    }

    /**
     * Reports a magazine creation with its visibility; on success also the length of its
     * description, its id and title.
     */
    @JvmStatic
    @JvmOverloads
    fun trackMagazineCreated(
        visibility: MagazineVisibility,
        status: Int,
        navFrom: String?,
        descriptionLength: Int?,
        magazineId: String? = null,
        title: String? = null,
    ) {
        // The visibility key goes into filter, the description length into number_items and the
        // title into item_id; the last two default to null for failures.
        createEvent("create_magazine", status, navFrom)
            .set(UsageEvent.CommonEventData.filter, visibility.key)
            .set(UsageEvent.CommonEventData.number_items, descriptionLength)
            .set(UsageEvent.CommonEventData.section_id, magazineId)
            .set(UsageEvent.CommonEventData.item_id, title)
            .submit()
    }

    /**
     * Gives the shared base event: a section tap_action whose type is the given name. It is
     * internal so the top-level functions in this file can use it, and callers must still call
     * submit.
     */
    internal fun createEvent(type: String, status: Int, navFrom: String?): UsageEvent =
        UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.type, type)
            .set(UsageEvent.CommonEventData.success, status)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
}

/**
 * Reports an edit of a magazine's settings ([type] says which); [status] is 1 for success.
 */
fun trackEditAction(section: Section, type: UsageEvent.EventDataType, method: UsageEvent.MethodEventData?, navFrom: String, status: Int) {
    // The enum constant's name becomes the event type, for example an edit of the title reports
    // its EventDataType name.
    BoardDialogs.createEvent(type.name, status, navFrom)
        .set(UsageEvent.CommonEventData.section_id, section.remoteId)
        .set(UsageEvent.CommonEventData.method, method?.name)
        .submit()
}

/**
 * Lets the user rename the magazine; the new title is saved on the server, kept in the user's
 * magazine list and handed to [onEdited].
 */
fun editMagazine(magazine: Magazine, activity: BaseActivity, onEdited: ((Magazine) -> Unit)?, navFrom: String) {
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_text, null)
    // Throws if the inflated layout has no edit_text view.
    val titleInput = view.findViewById<EditText>(R.id.edit_text)!!
    titleInput.setText(magazine.title)
    titleInput.setHint(R.string.magazine_title_hint)
    MaterialAlertDialogBuilder(activity)
        .setTitle(R.string.edit_magazine)
        .setView(view)
        .setNegativeButton(R.string.cancel_button, null)
        .setPositiveButton(R.string.save) { _, _ ->
            val title = titleInput.text.toString().trim()
            // For an empty or unchanged title the dialog just closes, with no request and no
            // event; " Travel " is trimmed to "Travel" and, if that is already the title, nothing
            // is sent.
            if (title.isEmpty() || title == magazine.title) {
                return@setPositiveButton
            }
            // Only the title changes; a missing visibility is sent as public, and the description
            // and contributor setting are sent as they are.
            FlipboardManager.instance.flapClient.api.editMagazineSettings(
                magazine.magazineTarget,
                (magazine.magazineVisibility ?: MagazineVisibility.publicMagazine).key,
                title,
                magazine.description,
                magazine.magazineContributorsCanInviteOthers
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.success) {
                        // The local title is changed only after the server reports success.
                        magazine.title = title
                        onEdited?.invoke(magazine)
                    } else {
                        BoardDialogs.showErrorDialog(activity)
                    }
                    // A server answer is always reported, with success 1 or 0; a request that
                    // fails with an error only shows the error dialog and submits no event.
                    BoardDialogs.createEvent("edit_magazine", if (response.success) 1 else 0, navFrom)
                        .set(UsageEvent.CommonEventData.section_id, magazine.remoteid)
                        .submit()
                }, { BoardDialogs.showErrorDialog(activity) })
        }
        .show()
}

/**
 * Deletes the magazine behind the section, after the user confirms when [confirm] is set.
 */
fun deleteMagazine(activity: BaseActivity, section: Section, confirm: Boolean, method: UsageEvent.MethodEventData, navFrom: String) {
    // A section without a magazine target returns here silently, with no dialog and no event.
    val magazineTarget = section.meta.magazineTarget ?: return
    // The event records status 1 as soon as the delete call is made, not after any answer.
    val delete = {
        MagazineActions.deleteMagazine(activity, magazineTarget)
        BoardDialogs.createEvent("delete_magazine", 1, navFrom)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.method, method.name)
            .submit()
    }
    // Without confirmation the magazine is deleted at once.
    if (!confirm) {
        delete()
        return
    }
    // The section's title is the message, so the user sees which magazine will be deleted.
    MaterialAlertDialogBuilder(activity)
        .setTitle(R.string.delete_magazine)
        .setMessage(section.title)
        .setNegativeButton(R.string.cancel_button, null)
        .setPositiveButton(R.string.delete_magazine) { _, _ -> delete() }
        .show()
}
