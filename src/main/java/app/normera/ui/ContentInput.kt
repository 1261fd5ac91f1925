/*
 * Builds the caption row of the flip composer and the row for one mention suggestion. ContentInput
 * turns the FlipStatus into a hint string. It then lays out an avatar beside a mention-aware text
 * field, and hands text changes, mention updates and the created AppCompatEditText back through
 * the caller's callbacks. MentionSuggestionItem draws one tappable person with an optional
 * @username line. Neither function keeps state of its own: text and mentions live with the caller.
 */
package app.normera.ui

import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.typography.AppTypography
import avatar.Avatar
import coil.ImageLoader
import d7.Strings
import designsystem.R as DesignR
import mentions.Mention
import mentions.MentionText
import mentions.TextFieldWithMentions
import services.ServiceType
import state.FlipStatus

/**
 * The caption field of the flip: the user's avatar (userName, with editTextHint as its image) and
 * a mention text field of up to 20 lines, whose hint fits what the flip holds (nothing yet, a link,
 * an image, or an item of the app or of another service).
 */
@Composable
fun ContentInput(
    userName: String,
    editTextHint: String?,
    flipStatus: FlipStatus,
    serviceName: String?,
    showAddMentionButton: Boolean,
    imageLoader: ImageLoader,
    getMentionsString: () -> MentionText?,
    onTextValueChanged: (String) -> Unit,
    onMentionsUpdated: (Boolean) -> Unit,
    onEditTextCreated: (AppCompatEditText?) -> Unit,
) {
    // The else branch covers every other FlipStatus. There, a serviceName that is null or differs
    // from ServiceType.flipboard.name gets the external-service hint. For example, Uploading gives
    // imageHint and Fetching gives linkHint.
    val placeholder = when (flipStatus) {
        is FlipStatus.Initial -> Strings.idleHint
        is FlipStatus.SelectedWebsite,
        is FlipStatus.FetchingError,
        is FlipStatus.Fetching -> Strings.linkHint
        is FlipStatus.UploadedImage,
        is FlipStatus.Uploading,
        is FlipStatus.UploadingError -> Strings.imageHint
        else -> if (serviceName != ServiceType.flipboard.name) Strings.externalServiceHint else Strings.nativeServiceHint
    }
    // The text of a MentionText that is not there yet starts empty
    val emptyText = MentionText()
    Column {
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // editTextHint is used as the avatar's image URL, not as text in the field.
            Avatar(size = 40.dp, name = userName, imageUrl = editTextHint)
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the field the width left between the avatar and the trailing
            // spacer. enabled follows showAddMentionButton, so the field cannot be edited when
            // that is false. A null from getMentionsString is replaced by emptyText, so the field
            // never receives null. factory runs with the new AppCompatEditText as its receiver and
            // passes that view to onEditTextCreated.
            TextFieldWithMentions(
                modifier = Modifier.weight(1f),
                enabled = showAddMentionButton,
                imageLoader = imageLoader,
                hint = stringResource(placeholder),
                maxLines = 20,
                getCurrentMentionString = { getMentionsString() ?: emptyText },
                onValueChange = onTextValueChanged,
                onMentionUpdated = onMentionsUpdated,
                factory = { onEditTextCreated(this) }
            )
            // Keeps an 8dp gap after the field, matching the one after the avatar.
            Spacer(Modifier.width(8.dp))
        }
    }
}

/** A person the caption can mention: avatar, name and user name; a tap picks the person. */
@Composable
fun MentionSuggestionItem(
    mention: Mention,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the padded area is part of the tap target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Avatar(size = 32.dp, name = mention.displayName, imageUrl = mention.imageUrl)
        Spacer(Modifier.width(12.dp))
        Column {
            Text(
                text = mention.displayName,
                color = colorResource(DesignR.color.text_primary),
                maxLines = 1,
                style = AppTypography.Title.small
            )
            // The line is drawn only when a username exists, prefixed with "@". For example,
            // "alex" shows as "@alex".
            mention.username?.let {
                Text(
                    text = "@$it",
                    color = colorResource(DesignR.color.text_secondary),
                    maxLines = 1,
                    style = AppTypography.Body.xSmall
                )
            }
        }
    }
}
