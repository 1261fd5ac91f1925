package flipboard.model

import flipboard.gui.AnchoredPopup
import flipboard.model.flapresponse.FlipboardBaseResponse
import json.SerializableModel

/** How a user communication reaches the user. */
enum class UserCommsType { TOOLTIP, DIALOG, EDU, DIRECT_RESPONSE }

/** How a user communication is drawn. */
enum class UserCommsDisplayType { HINT, SLIDE_UP_SHEET, FULL_SCREEN, SNACKBAR }

/** What the main button of a user communication does: show the next one by id, or app code. */
enum class UserCommsActionType { SEQUENCE, CUSTOM }

data class UserCommsAction(
    val type: UserCommsActionType? = null,
    val value: String? = null,
) : SerializableModel()

/** One page of a full-screen user communication. */
data class UserCommsPage(
    val id: String? = null,
    val title: String? = null,
    val image: Image? = null,
    val text: String? = null,
    val darkImage: Image? = null,
    val action: UserCommsAction? = null,
) : SerializableModel()

/**
 * A message to the user (tip, dialog, tutorial...), built into the app or sent by the server.
 * [duration] is how long a timed message stays, in ms.
 */
data class UserCommsItem(
    val id: String? = null,
    val type: UserCommsType? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val displayType: UserCommsDisplayType? = null,
    val body: String? = null,
    val footer: String? = null,
    val action: UserCommsAction? = null,
    val pages: List<UserCommsPage>? = null,
    val duration: Int? = null,
    val orientation: AnchoredPopup.Orientation? = null,
) : SerializableModel() {
    /** A message can be shown when it has an id, a type and a way to be drawn. */
    val isValid: Boolean
        get() = id != null && type != null && displayType != null
}

/** The user communications the server has for the user. */
class UserCommsResponse : FlipboardBaseResponse() {
    var results: List<UserCommsItem> = emptyList()
}
