/*
 * Renders the likes section of a commentary view: a count label and one row per liker.
 * LikesCountDisplay makes the same singular or plural choice as the flips count. LikesItem shows
 * the author's avatar, display name and username. When the row is tapped, it passes the author
 * link to onLinkSelected.
 */
package commentary.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import avatar.Avatar

import com.flipboard.data.models.Commentary
import com.flipboard.data.models.ValidSectionLink

import designsystem.R

import mentions.authorLink

import app.ui.typography.TextStyles

@Composable
fun LikesCountDisplay(count: Int) {
    // Only a count of exactly 1 uses the singular string, while 0 and every larger count use
    // likes_count_other.
    val stringId = if (count == 1) {
        R.string.likes_count_one
    } else {
        R.string.likes_count_other
    }
    val countText = stringResource(stringId, count)
    CommentaryCountText(countText)

}
@Composable
fun LikesItem(
    commentary: Commentary,
    serviceId: String,
    onLinkSelected: (ValidSectionLink) -> Unit,
) {
    // This is null when the commentary has no section links, and in that case tapping the row does
    // nothing.
    val profileLink = commentary.sectionLinks?.authorLink()

    Row(
        modifier = Modifier
            .clickable { profileLink?.let(onLinkSelected) }
            .background(colorResource(id = R.color.item_background))
            .fillMaxWidth(),
    ) {
        // serviceId picks the avatar's fill, text colour and badge from AttributionColors, and the
        // display name falls back to an empty string when it is missing.
        Avatar(
            size = 48.dp,
            name = commentary.authorDisplayName ?: "",
            imageUrl = commentary.authorImage?.url,
            color = AttributionColors.color(serviceId), textColor = AttributionColors.textColor(serviceId),
            badge = AttributionColors.badge(serviceId),
            modifier = Modifier.padding(16.dp),
            badgeTrim = colorResource(id = R.color.avatar_badge_trim),
            badgeSize = 0.75.dp,
        )
        Column(
            modifier = Modifier
                .padding(horizontal = 0.dp, vertical = 8.dp)
                .align(Alignment.CenterVertically),
        ) {
            // A missing display name shows as empty text rather than removing the line.
            Text(
                text = commentary.authorDisplayName ?: "",
                color = colorResource(id = R.color.text_primary),
                style = TextStyles.Title.primary,
            )
            Text(
                text = "@${commentary.authorUsername}",
                color = colorResource(id = R.color.text_secondary),
                style = TextStyles.Body.secondary,
            )
        }
    }
}
