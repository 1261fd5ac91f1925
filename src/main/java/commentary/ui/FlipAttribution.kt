/*
 * A Parcelable value that holds a flip's caption, section links, author, target magazine and
 * creation time, each nullable, plus two non-null context flags.
 */
package commentary.ui

import android.os.Parcelable

import com.flipboard.data.models.ValidSectionLink

import kotlinx.parcelize.Parcelize

@Parcelize
data class FlipAttribution(
    val captionText: String?,
    val sectionLinks: List<ValidSectionLink>?,
    val authorDisplayName: String?,
    val authorAvatarUrl: String?,
    val targetMagazineTitle: String?,
    val dateCreated: Long?,
    val contextItemIsStatus: Boolean,
    val isContextItem: Boolean
) : Parcelable
