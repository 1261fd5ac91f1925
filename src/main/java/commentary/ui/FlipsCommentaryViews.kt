/*
 * Renders the flips section of a commentary view: a count label and one row per flip.
 * FlipsCountDisplay picks a singular or plural string resource and hands the formatted text to
 * CommentaryCountText. FlipsItem resolves two links from the commentary's section links. The
 * magazine link supplies the row's image and title, and the author link sits behind the byline.
 * Whichever one is tapped is reported through onLinkSelected.
 */
package commentary.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.flipboard.data.models.Commentary
import com.flipboard.data.models.ValidSectionLink

import designsystem.R

import mentions.authorLink
import mentions.magazineLink

import app.ui.typography.TextStyles

@Composable
fun FlipsCountDisplay(count: Int) {
    // Only a count of exactly 1 takes the singular resource; every other value, including 0 and
    // negatives, takes the plural one, so a count of 0 gives flips_count_other formatted with 0.
    val stringId = if (count == 1) {
        R.string.flips_count_one
    } else {
        R.string.flips_count_other
    }
    val countText = stringResource(stringId, count)
    CommentaryCountText(countText)

}
@Composable
fun FlipsItem(
    commentary: Commentary,
    onLinkSelected: (ValidSectionLink) -> Unit,
) {
    // Both lookups yield null when sectionLinks is null, and a null link makes its tap target do
    // nothing rather than fail.
    val sourceLink = commentary.sectionLinks?.authorLink()
    val profileLink = commentary.sectionLinks?.magazineLink()
    // Tapping the row opens the magazine link, but the byline Box below has its own clickable,
    // which handles taps on that line instead.
    Row(
        modifier = Modifier
            .clickable { profileLink?.let(onLinkSelected) }
            .background(colorResource(id = R.color.item_background))
            .fillMaxWidth(),
    ) {
        val imageUrl = profileLink?.image?.url
        if (imageUrl == null) {
            // Keeps the text aligned when there is no image to show
            Spacer(modifier = Modifier.padding(16.dp).size(48.dp))
        } else {
            AsyncImage(
                model = ImageRequest
                    .Builder(LocalContext.current)
                    .data(imageUrl)
                    .crossfade(true)
                    .build(),
                contentDescription = null,
                modifier = Modifier
                    .padding(16.dp)
                    .clip(shape = RoundedCornerShape(8.dp))
                    .size(48.dp),
                contentScale = ContentScale.Crop,
            )
        }
        Column(
            modifier = Modifier
                .padding(horizontal = 0.dp, vertical = 8.dp)
                .align(Alignment.CenterVertically),
        ) {
            // With no magazine link the title is empty text, so the row keeps its layout.
            Text(
                text = profileLink?.title ?: "",
                color = colorResource(id = R.color.text_primary),
                style = TextStyles.Title.primary,
            )
            Box(
                modifier = Modifier
                    .clickable { sourceLink?.let(onLinkSelected) }
                    .fillMaxWidth(),
            ) {
                // The author name is substituted into the byline format, and a missing name is
                // formatted as an empty string.
                Text(
                    text = stringResource(id = R.string.flip_author_format, commentary.authorDisplayName ?: ""),
                    color = colorResource(id = R.color.text_secondary),
                    style = TextStyles.Body.secondary,
                )
            }
        }
    }
}
