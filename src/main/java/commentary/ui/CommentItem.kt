package commentary.ui

import android.os.Parcelable
import com.flipboard.data.models.ValidSectionLink
import kotlinx.parcelize.Parcelize

/** Which list the commentary sheet shows. */
enum class CommentDisplayType {
    COMMENTS, LIKES, FLIPS
}

/**
 * What the commentary sheet is about: the item (itemId, its social id on the server), the service
 * it comes from, whether the user may comment on it, what the header shows of it and, for a flipped
 * item, who flipped it where.
 */
@Parcelize
data class CommentItem(
    val itemId: String,
    val serviceId: String,
    val canComment: Boolean,
    val contentItem: ContextItem,
    val flipAttribution: FlipAttribution? = null,
) : Parcelable

/**
 * The item as the sheet's header shows it: its image (headline holds the image URL), source and
 * title lines; for a status, its text with the people it mentions. hideStatus leaves the body line
 * out under the status.
 */
@Parcelize
data class ContextItem(
    val headline: String? = null,
    val subheadline: String? = null,
    val body: String? = null,
    val status: String? = null,
    val mentions: List<ValidSectionLink>? = null,
    val hideStatus: Boolean = false,
    val isStatus: Boolean = false,
) : Parcelable
