/*
 * Builds the Compose screen for composing a post from a top bar, a scrolling middle list and a
 * bottom bar of attach buttons. All state arrives as parameters, and every user action goes back
 * out through a callback. The only state the screen keeps is the list's scroll position. The
 * middle list always holds the text input and a spacer, then any mention suggestions, then at most
 * one card chosen by the FlipStatus subtype. The dismiss callback reaches a card only when the
 * status is FlipStatus.Clearable and the screen is not editing. Each card shows its close button
 * only when that callback is non-null.
 */
package app.normera.ui

import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.ImageLoader

import java.util.Locale

import buttons.ActionButton
import buttons.PainterIconButton
import buttons.SimpleIconButton
import buttons.VectorIconButton

import avatar.Avatar
import images.NetworkImage

import mentions.Mention
import mentions.MentionText
import services.ServiceType

import state.FlipStatus

import app.ui.typography.AppTypography

import app.time.DateFormatter.formatTimestamp as formatElapsedTime

import contentui.R
import designsystem.R as DesignR

/**
 * Size of the source avatar in the header row of the website, article and status cards.
 */
private val AvatarSize = 24.dp
/**
 * Lower height bound of the loading and error cards, and the fixed height of the empty thumbnail
 * placeholder.
 */
private val MinItemHeight = 90.dp
/**
 * Upper height bound shared by the processing cards, thumbnails and the status card.
 */
private val MaxImageHeight = 250.dp

/**
 * Stateless root of the screen. getTitle is read again each time this function recomposes, not
 * once. getMentionsString and the EditText callbacks go unchanged to the input item. flipStatus
 * decides which card is listed and whether the attach buttons are enabled.
 */
@Composable
fun CreateFlipContentScreen(
    flipStatus: FlipStatus,
    serviceName: String?,
    isEditing: Boolean,
    isSubmitting: Boolean,
    showCameraButton: Boolean,
    showAddMentionButton: Boolean,
    userName: String,
    editTextHint: String?,
    mentionSuggestions: List<Mention>,
    imageLoader: ImageLoader,
    showBackArrow: Boolean,
    isDoneEnabled: Boolean,
    getTitle: () -> String?,
    getMentionsString: () -> MentionText?,
    onEditTextCreated: (AppCompatEditText?) -> Unit,
    onMentionsUpdated: (Boolean) -> Unit,
    onTextValueChanged: (String) -> Unit,
    onMentionSelected: (Mention) -> Unit,
    addMentionButtonClick: () -> Unit,
    addFromImagesButtonClick: () -> Unit,
    addFromCameraButtonClick: () -> Unit,
    addFromLinkButtonClick: () -> Unit,
    onBackPressed: () -> Unit,
    onClearFlipContent: () -> Unit,
    onDoneClick: () -> Unit
) {
    // Fills the whole screen and stacks the three regions vertically, in the order top bar, list,
    // bottom bar.
    Column(
        Modifier.fillMaxSize()
            .background(
                color = colorResource(DesignR.color.screen_background)
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        TopBar(
            title = getTitle(),
            serviceName = serviceName,
            isSubmitting = isSubmitting,
            isDoneEnabled = isDoneEnabled,
            showBackArrow = showBackArrow,
            onDoneClick = onDoneClick,
            onBackPressed = onBackPressed
        )
        // weight(1f) gives the list whatever height is left after both bars are measured. The
        // bottom bar therefore stays at the screen's foot while the list scrolls between the bars.
        Column(
            modifier = Modifier.fillMaxWidth()
                .weight(1f)
        ) {
            // takeIf turns the clear callback into null unless the status is Clearable and
            // isEditing is false. For example, with isEditing true every card is drawn without a
            // close button, even one that is Clearable.
            Content(
                flipStatus = flipStatus,
                showAddMentionButton = showAddMentionButton,
                serviceName = serviceName,
                userName = userName,
                editTextHint = editTextHint,
                mentionSuggestions = mentionSuggestions,
                imageLoader = imageLoader,
                getMentionsString = getMentionsString,
                onEditTextCreated = onEditTextCreated,
                onMentionsUpdated = onMentionsUpdated,
                onTextValueChanged = onTextValueChanged,
                onMentionSelected = onMentionSelected,
                onClearFlipContent = onClearFlipContent.takeIf { flipStatus is FlipStatus.Clearable && !isEditing }
            )
        }
        // The attach buttons are enabled only while the status is FlipStatus.Initial. Any other
        // status leaves them visible but disabled.
        BottomBar(
            isInitial = flipStatus is FlipStatus.Initial,
            isEditing = isEditing,
            showCameraButton = showCameraButton,
            showAddMentionButton = showAddMentionButton,
            addMentionButtonClick = addMentionButtonClick,
            addFromImagesButtonClick = addFromImagesButtonClick,
            addFromCameraButtonClick = addFromCameraButtonClick,
            addFromLinkButtonClick = addFromLinkButtonClick
        )
    }
}

/**
 * Row holding the close or back button, an optional title and the submit button, spread to the two
 * edges.
 */
@Composable
private fun TopBar(
    title: String?,
    serviceName: String?,
    isSubmitting: Boolean,
    isDoneEnabled: Boolean,
    showBackArrow: Boolean,
    onDoneClick: () -> Unit,
    onBackPressed: () -> Unit
) {
    // Horizontal padding is zero, so the submit button sets its own 16dp end inset further down.
    Row(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Only the icon depends on showBackArrow. Both the arrow and the close icon call the same
        // onBackPressed.
        SimpleIconButton(
            imageVector = if (showBackArrow) Icons.Filled.ArrowBack else Icons.Filled.Close,
            onClick = onBackPressed,
            tint = colorResource(DesignR.color.primary_content)
        )
        // With no title, the row has no weighted child, and SpaceBetween pushes the two buttons to
        // opposite edges. With a title, weight(1f) lets it take all the width between them.
        if (title != null) {
            // Locale.ROOT makes the upper-casing the same whatever the device language is. For
            // example, a Turkish locale would otherwise change how "i" is upper-cased.
            Text(
                text = title.uppercase(Locale.ROOT),
                modifier = Modifier.weight(1f)
                    .padding(horizontal = 12.dp),
                color = colorResource(DesignR.color.primary_content),
                style = AppTypography.Title.medium
            )
        }
        // The label is flip_button only when serviceName equals ServiceType.flipboard.name. A null
        // serviceName or any other name gives post_button. isLoading takes its value from
        // isSubmitting.
        ActionButton(
            text = stringResource(
                if (serviceName == ServiceType.flipboard.name) DesignR.string.flip_button else DesignR.string.post_button
            ),
            onClick = onDoneClick,
            modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = 16.dp),
            isEnabled = isDoneEnabled,
            isLoading = isSubmitting
        )
    }
}

/**
 * Lazy list body. The input row comes first, then a fixed 20dp gap, then one row per suggestion,
 * then at most one status card. Every item has a key, so items keep their identity as the list
 * changes.
 */
@Composable
private fun Content(
    flipStatus: FlipStatus,
    showAddMentionButton: Boolean,
    serviceName: String?,
    userName: String,
    editTextHint: String?,
    mentionSuggestions: List<Mention>,
    imageLoader: ImageLoader,
    getMentionsString: () -> MentionText?,
    onEditTextCreated: (AppCompatEditText?) -> Unit,
    onMentionsUpdated: (Boolean) -> Unit,
    onTextValueChanged: (String) -> Unit,
    onMentionSelected: (Mention) -> Unit,
    onClearFlipContent: (() -> Unit)?
) {
    // Remembered here, so the scroll position survives recompositions caused by typing or by a new
    // status.
    val lazyListState = rememberLazyListState()

    LazyColumn(
        modifier = Modifier.fillMaxSize()
            .padding(horizontal = 12.dp),
        state = lazyListState
    ) {
        // The fixed key keeps the input item's composition, and with it the EditText, when
        // suggestion rows or status cards are added or removed around it.
        item(key = "Input") {
            ContentInput(
                userName = userName,
                editTextHint = editTextHint,
                flipStatus = flipStatus,
                serviceName = serviceName,
                showAddMentionButton = showAddMentionButton,
                imageLoader = imageLoader,
                getMentionsString = getMentionsString,
                onTextValueChanged = onTextValueChanged,
                onMentionsUpdated = onMentionsUpdated,
                onEditTextCreated = onEditTextCreated
            )
        }

        item(key = "contentSpacer") { Spacer(Modifier.height(20.dp)) }

        // Suggestion rows sit between the input and the status card. They appear and disappear as
        // the list changes, with no other state here.
        if (mentionSuggestions.isNotEmpty()) {
            // remoteId is the list key, so it must be unique within one suggestion list.
            // LazyColumn does not accept the same key twice. Each click reports the suggestion it
            // was drawn for.
            items(
                items = mentionSuggestions,
                key = { mention -> mention.remoteId }
            ) { mentionSuggestion ->
                MentionSuggestionItem(
                    mention = mentionSuggestion,
                    onClick = { onMentionSelected(mentionSuggestion) }
                )
            }
        }

        // Adds at most one card for the current status. Any status not matched here, such as
        // Initial, adds nothing after the suggestions. Each card gets its own key, so a change of
        // status replaces the item instead of reusing it.
        when (flipStatus) {
            is FlipStatus.Uploading -> item(key = "uploading") {
                // Loading card for an upload. ProcessingItemCore never draws a close button while
                // loading, even when onClearFlipContent is non-null.
                ItemRow {
                    ProcessingItemLoading(
                        title = stringResource(DesignR.string.uploading_title),
                        subtitle = stringResource(DesignR.string.uploading_message),
                        onDismiss = onClearFlipContent
                    )
                }
            }

            is FlipStatus.Fetching -> item(key = "fetching") {
                // Loading card while content is fetched. It uses the same spinner layout as the
                // uploading card, with different strings.
                ItemRow {
                    ProcessingItemLoading(
                        title = stringResource(DesignR.string.fetching_title),
                        subtitle = stringResource(DesignR.string.fetching_message),
                        onDismiss = onClearFlipContent
                    )
                }
            }

            is FlipStatus.UploadingError -> item(key = "uploadingError") {
                // Upload errors always show the fixed resource message, whatever went wrong.
                ItemRow {
                    ProcessingItemError(
                        title = stringResource(DesignR.string.uploading_error_title),
                        subtitle = stringResource(DesignR.string.uploading_error_message),
                        onDismiss = onClearFlipContent
                    )
                }
            }

            is FlipStatus.FetchingError -> item(key = "fetchingError") {
                // Unlike the upload error, the subtitle is the message carried by the status
                // itself. The title still comes from a resource.
                ItemRow {
                    ProcessingItemError(
                        title = stringResource(DesignR.string.fetching_error_title),
                        subtitle = flipStatus.errorMessage,
                        onDismiss = onClearFlipContent
                    )
                }
            }

            is FlipStatus.UploadedImage -> item(key = "uploadedImage") {
                // Shows the uploaded picture. A close button appears only when the dismiss
                // callback survived the Clearable and editing check.
                ItemRow {
                    UploadedImage(flipStatus = flipStatus, onDismiss = onClearFlipContent)
                }
            }

            is FlipStatus.ExistingArticle -> item(key = "existingArticle") {
                // Article card. Its header, texts and close button sit over a darkened thumbnail.
                ItemRow {
                    ExistingArticle(flipStatus = flipStatus, onDismiss = onClearFlipContent)
                }
            }

            is FlipStatus.SelectedWebsite -> item(key = "selectedWebsite") {
                // Website card, built on the same layered layout as the article card.
                ItemRow {
                    SelectedWebsite(flipStatus = flipStatus, onDismiss = onClearFlipContent)
                }
            }

            is FlipStatus.ExistingStatus -> item(key = "existingStatus") {
                // Status card. It has its own background and draws its image only when the status
                // reports one.
                ItemRow {
                    ExistingStatus(flipStatus = flipStatus, onDismiss = onClearFlipContent)
                }
            }

            else -> {}
        }
    }
}

/**
 * Row of attach buttons, built from the flags. The mention button depends only on
 * showAddMentionButton. The gallery, camera and link buttons appear only when not editing. For
 * example, with all flags set and isEditing false, the order is mention, 12dp, gallery, 12dp,
 * camera, 12dp, link.
 */
@Composable
private fun BottomBar(
    isInitial: Boolean,
    isEditing: Boolean,
    showCameraButton: Boolean,
    showAddMentionButton: Boolean,
    addMentionButtonClick: () -> Unit,
    addFromImagesButtonClick: () -> Unit,
    addFromCameraButtonClick: () -> Unit,
    addFromLinkButtonClick: () -> Unit
) {
    // Shared by the outer padding and each gap between buttons.
    val spacing = 12.dp
    val cornerRadius = 8.dp
    val buttonSize = 48.dp
    val iconSize = 20.dp
    Row(
        modifier = Modifier.fillMaxWidth()
            .padding(spacing),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // A 12dp spacer always follows the mention button. When editing hides the other buttons,
        // that spacer is left at the end of the row.
        if (showAddMentionButton) {
            PainterIconButton(
                painter = painterResource(R.drawable.ic_mention),
                onClick = addMentionButtonClick,
                backgroundColor = colorResource(DesignR.color.surface),
                size = buttonSize,
                iconSize = iconSize,
                cornerRadius = cornerRadius,
                tint = colorResource(DesignR.color.primary_content)
            )
            Spacer(Modifier.width(spacing))
        }
        // While editing, the gallery, camera and link buttons are left out, not disabled. Outside
        // editing, their enabled state follows isInitial.
        if (!isEditing) {
            PainterIconButton(
                painter = painterResource(R.drawable.ic_gallery),
                onClick = addFromImagesButtonClick,
                backgroundColor = colorResource(DesignR.color.surface),
                size = buttonSize,
                iconSize = iconSize,
                cornerRadius = cornerRadius,
                enabled = isInitial,
                tint = colorResource(DesignR.color.primary_content)
            )
            // The camera button brings its own leading spacer, so hiding it does not leave a
            // double gap between gallery and link.
            if (showCameraButton) {
                Spacer(Modifier.width(spacing))
                PainterIconButton(
                    painter = painterResource(R.drawable.ic_camera),
                    onClick = addFromCameraButtonClick,
                    backgroundColor = colorResource(DesignR.color.surface),
                    size = buttonSize,
                    iconSize = iconSize,
                    cornerRadius = cornerRadius,
                    enabled = isInitial,
                    tint = colorResource(DesignR.color.primary_content)
                )
            }
            // This gap separates the link button from whichever of gallery or camera came before
            // it.
            Spacer(Modifier.width(spacing))
            PainterIconButton(
                painter = painterResource(R.drawable.ic_link),
                onClick = addFromLinkButtonClick,
                backgroundColor = colorResource(DesignR.color.surface),
                size = buttonSize,
                iconSize = iconSize,
                cornerRadius = cornerRadius,
                enabled = isInitial,
                tint = colorResource(DesignR.color.primary_content)
            )
        }
    }
}

/**
 * Wraps each status card. Row measures children one by one against the width still free, so a
 * child with fillMaxWidth takes the full width minus 44dp. That leaves every card indented 44dp
 * from the start edge.
 */
@Composable
private fun ItemRow(content: @Composable RowScope.() -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End
    ) {
        Spacer(Modifier.width(44.dp))
        content()
    }
}

/**
 * Shared body of the loading and error cards: a bordered rounded surface with a centred stack of
 * indicator, title and subtitle. The close button is placed in the top-end corner only when
 * isLoading is false and onDismiss is non-null.
 */
@Composable
private fun ProcessingItemCore(
    isLoading: Boolean,
    title: String,
    subtitle: String,
    onDismiss: (() -> Unit)?,
    icon: ImageVector? = null
) {
    // Zero elevation means no shadow, so the 1dp border alone outlines the card.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = colorResource(DesignR.color.surface),
        border = BorderStroke(1.dp, colorResource(DesignR.color.border)),
        elevation = 0.dp
    ) {
        // TopEnd alignment places the close button in the corner. The column below overrides it
        // with Alignment.Center.
        Box(contentAlignment = Alignment.TopEnd) {
            // onImage = true gives the light-background, dark-icon form of the button.
            if (!isLoading && onDismiss != null) {
                DismissButton(onImage = true, onClick = onDismiss)
            }
            // heightIn keeps the card between 90dp and 250dp. A long subtitle in a 250dp card is
            // cut off, since the column does not scroll.
            Column(
                modifier = Modifier.heightIn(min = MinItemHeight, max = MaxImageHeight)
                    .fillMaxWidth()
                    .align(Alignment.Center)
                    .padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The spinner takes priority. An icon is drawn only when not loading and one was
                // given. With neither, the title starts after the 16dp spacer alone.
                if (isLoading) {
                    CircularProgressIndicator(Modifier.size(24.dp))
                } else if (icon != null) {
                    Icon(
                        imageVector = icon,
                        contentDescription = "",
                        modifier = Modifier.size(24.dp)
                    )
                }
                Spacer(Modifier.height(16.dp))
                // Both texts are centred and have no maxLines limit, so long text wraps until the
                // card's height cap clips it.
                Text(
                    text = title,
                    color = colorResource(DesignR.color.title_text),
                    textAlign = TextAlign.Center,
                    style = AppTypography.Body.large
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    text = subtitle,
                    color = colorResource(DesignR.color.subtitle_text),
                    textAlign = TextAlign.Center,
                    style = AppTypography.Label.medium
                )
            }
        }
    }
}

/**
 * Loading variant. It passes no icon, because the spinner takes that place and the close button is
 * suppressed while loading.
 */
@Composable
private fun ProcessingItemLoading(
    title: String,
    subtitle: String,
    onDismiss: (() -> Unit)?
) {
    ProcessingItemCore(
        isLoading = true,
        title = title,
        subtitle = subtitle,
        onDismiss = onDismiss
    )
}

/**
 * Error variant, with a warning icon. A close button appears when onDismiss is non-null.
 */
@Composable
private fun ProcessingItemError(
    title: String,
    subtitle: String,
    onDismiss: (() -> Unit)?
) {
    ProcessingItemCore(
        isLoading = false,
        title = title,
        subtitle = subtitle,
        onDismiss = onDismiss,
        icon = Icons.Filled.Warning
    )
}

/**
 * Small close button whose colours are inverted by onImage. true gives a light background and a
 * dark icon, and false gives a dark background and a light icon. The padding places it 12dp from
 * the top and 16dp from the end of the card's corner.
 */
@Composable
private fun DismissButton(
    onImage: Boolean,
    onClick: () -> Unit
) {
    val backgroundColor = if (onImage) {
        colorResource(DesignR.color.light_content)
    } else {
        colorResource(DesignR.color.dark_content)
    }
    val tint = if (onImage) {
        colorResource(DesignR.color.dark_content)
    } else {
        colorResource(DesignR.color.light_content)
    }
    VectorIconButton(
        imageVector = Icons.Filled.Close,
        onClick = onClick,
        modifier = Modifier.padding(top = 12.dp, end = 16.dp),
        backgroundColor = backgroundColor,
        size = 20.dp,
        iconSize = 18.dp,
        cornerRadius = 8.dp,
        tint = tint
    )
}

/**
 * Full-width picture with rounded corners. FillWidth scales it to the card width, so its height
 * follows the image's aspect ratio. The close button, when present, is drawn over the top-end
 * corner.
 */
@Composable
private fun UploadedImage(
    flipStatus: FlipStatus.UploadedImage,
    onDismiss: (() -> Unit)?
) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopEnd
    ) {
        NetworkImage(
            url = flipStatus.imageUrl,
            contentDescription = "",
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(CornerSize(12.dp))),
            alignment = Alignment.Center,
            contentScale = ContentScale.FillWidth
        )
        // Declared after the image, so Box draws it on top. Here onImage is false, giving the
        // dark-background form.
        if (onDismiss != null) {
            DismissButton(onImage = false, onClick = onDismiss)
        }
    }
}

/**
 * Layers four children in one Box: the thumbnail, a header row at top-start, a text column at
 * bottom-start, and the close button at top-end. The Box takes the size of its largest child, and
 * later children are drawn over earlier ones.
 */
@Composable
private fun SelectedWebsite(
    flipStatus: FlipStatus.SelectedWebsite,
    onDismiss: (() -> Unit)?
) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopEnd
    ) {
        WebsiteThumbnail(imageUrl = flipStatus.imageUrl)
        Row(
            modifier = Modifier.align(Alignment.TopStart)
                .fillMaxWidth()
                .padding(start = 8.dp, top = 12.dp, end = 32.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The avatar is shown only when iconUrl is non-null and non-empty. The domain is
            // passed as the avatar's name.
            if (!flipStatus.iconUrl.isNullOrEmpty()) {
                Avatar(
                    size = AvatarSize,
                    name = flipStatus.domain ?: "",
                    imageUrl = flipStatus.iconUrl
                )
                Spacer(Modifier.width(8.dp))
            }
            // The site name is skipped entirely when null. The row then holds at most the avatar.
            flipStatus.siteName?.let {
                Text(
                    text = it,
                    color = colorResource(DesignR.color.light_content),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.Label.small
                )
            }
        }
        Column(
            modifier = Modifier.align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(start = 8.dp, end = 16.dp, bottom = 8.dp)
        ) {
            // A timestamp of zero or less hides the time line, so an unset time is never
            // formatted.
            if (flipStatus.timestamp > 0L) {
                Text(
                    text = formatElapsedTime(flipStatus.timestamp, LocalContext.current, false),
                    color = colorResource(DesignR.color.light_content).copy(alpha = 0.6f),
                    style = AppTypography.Label.small
                )
            }
            // Falls back to the url when the title is null, so this line is always present on a
            // website card.
            Text(
                text = flipStatus.title ?: flipStatus.url,
                color = colorResource(DesignR.color.light_content),
                overflow = TextOverflow.Ellipsis,
                maxLines = 4,
                style = AppTypography.Headline.medium
            )
            // The domain line is left out when null, so the title then sits at the bottom edge.
            flipStatus.domain?.let {
                Text(
                    text = it,
                    color = colorResource(DesignR.color.light_content),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.Body.small
                )
            }
        }
        if (onDismiss != null) {
            DismissButton(onImage = true, onClick = onDismiss)
        }
    }
}

/**
 * Same layered layout as the website card. It differs in three ways: the avatar test accepts
 * either an icon or a source name, the title line is left out when null, and the source name
 * replaces the site name.
 */
@Composable
private fun ExistingArticle(
    flipStatus: FlipStatus.ExistingArticle,
    onDismiss: (() -> Unit)?
) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopEnd
    ) {
        WebsiteThumbnail(imageUrl = flipStatus.imageUrl)
        Row(
            modifier = Modifier.align(Alignment.TopStart)
                .fillMaxWidth()
                .padding(start = 8.dp, top = 12.dp, end = 32.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Shows the avatar when either field is non-blank. For example, iconUrl null with
            // sourceName "News" still draws an avatar, with a null imageUrl and "News" as its
            // name.
            if (!flipStatus.iconUrl.isNullOrBlank() || !flipStatus.sourceName.isNullOrBlank()) {
                Avatar(
                    size = AvatarSize,
                    name = flipStatus.sourceName ?: "",
                    imageUrl = flipStatus.iconUrl
                )
                Spacer(Modifier.width(8.dp))
            }
            flipStatus.sourceName?.let {
                Text(
                    text = it,
                    color = colorResource(DesignR.color.light_content),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.Label.small
                )
            }
        }
        Column(
            modifier = Modifier.align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(start = 8.dp, end = 16.dp, bottom = 8.dp)
        ) {
            // Same rule as the website card: a timestamp above zero is formatted as elapsed time
            // at 60% opacity.
            if (flipStatus.timestamp > 0L) {
                Text(
                    text = formatElapsedTime(flipStatus.timestamp, LocalContext.current, false),
                    color = colorResource(DesignR.color.light_content).copy(alpha = 0.6f),
                    overflow = TextOverflow.Ellipsis,
                    style = AppTypography.Label.small
                )
            }
            // No fallback here. A null title leaves only the time and domain lines.
            flipStatus.title?.let {
                Text(
                    text = it,
                    color = colorResource(DesignR.color.light_content),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 4,
                    style = AppTypography.Headline.medium
                )
            }
            flipStatus.domain?.let {
                Text(
                    text = it,
                    color = colorResource(DesignR.color.light_content),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.Body.small
                )
            }
        }
        if (onDismiss != null) {
            DismissButton(onImage = true, onClick = onDismiss)
        }
    }
}

/**
 * Unlike the other cards, this Box is itself clipped, height-capped at 250dp and filled with the
 * card background. It can therefore show text with no image. The image is drawn only when hasImage
 * is true.
 */
@Composable
private fun ExistingStatus(
    flipStatus: FlipStatus.ExistingStatus,
    onDismiss: (() -> Unit)?
) {
    Box(
        modifier = Modifier.clip(RoundedCornerShape(CornerSize(12.dp)))
            .fillMaxWidth()
            .heightIn(max = MaxImageHeight)
            .background(color = colorResource(DesignR.color.card_background)),
        contentAlignment = Alignment.TopEnd
    ) {
        // hasImage, not the URL, decides whether the image is drawn. The title is used as the
        // image's content description.
        if (flipStatus.hasImage) {
            NetworkImage(
                url = flipStatus.imageUrl,
                contentDescription = flipStatus.title,
                modifier = Modifier.drawWithContent {
                    // The image is drawn first and the gradient rectangle after it, so the
                    // darkening covers the image. Swapping the two calls would hide the overlay
                    // under the picture.
                    drawContent()
                    // size.height is the drawn height of this image, so the gradient's
                    // dark-light-dark stops span exactly that height.
                    drawRect(overlayBrush(size.height))
                }
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(CornerSize(12.dp))),
                alignment = Alignment.Center,
                contentScale = ContentScale.FillWidth
            )
        }
        Row(
            modifier = Modifier.align(Alignment.TopStart)
                .fillMaxWidth()
                .padding(start = 8.dp, top = 12.dp, end = 32.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Same avatar rule as the article card: a non-blank icon or a non-blank source name is
            // enough.
            if (!flipStatus.iconUrl.isNullOrBlank() || !flipStatus.sourceName.isNullOrBlank()) {
                Avatar(
                    size = AvatarSize,
                    name = flipStatus.sourceName ?: "",
                    imageUrl = flipStatus.iconUrl
                )
                Spacer(Modifier.width(8.dp))
            }
            flipStatus.sourceName?.let {
                Text(
                    text = it,
                    color = colorResource(DesignR.color.light_content),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.Label.small
                )
            }
        }
        Column(
            modifier = Modifier.align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(start = 8.dp, end = 16.dp, bottom = 8.dp)
        ) {
            // The time line is shown only for positive timestamps.
            if (flipStatus.timestamp > 0L) {
                Text(
                    text = formatElapsedTime(flipStatus.timestamp, LocalContext.current, false),
                    color = colorResource(DesignR.color.light_content).copy(alpha = 0.6f),
                    overflow = TextOverflow.Ellipsis,
                    style = AppTypography.Label.small
                )
            }
            flipStatus.title?.let {
                Text(
                    text = it,
                    color = colorResource(DesignR.color.light_content),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 4,
                    style = AppTypography.Headline.medium
                )
            }
            flipStatus.domain?.let {
                Text(
                    text = it,
                    color = colorResource(DesignR.color.light_content),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.Body.small
                )
            }
        }
        // Drawn last, so it sits above both the image and the header row.
        if (onDismiss != null) {
            DismissButton(onImage = true, onClick = onDismiss)
        }
    }
}

/**
 * Background of the website and article cards. A non-null URL gives a cropped, darkened image
 * capped at 250dp. A null URL gives a dark bordered placeholder exactly 90dp tall, so the overlaid
 * texts still have a surface to sit on.
 */
@Composable
private fun WebsiteThumbnail(imageUrl: String?) {
    // Only null selects the placeholder. An empty string still goes to NetworkImage.
    if (imageUrl != null) {
        Box(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(CornerSize(12.dp)))
        ) {
            // Crop fills the full width and cuts the overflow at the 250dp cap. The uploaded-image
            // card uses FillWidth instead.
            NetworkImage(
                url = imageUrl,
                contentDescription = imageUrl,
                modifier = Modifier.drawWithContent {
                    // Same order as the status card: the content first, then the gradient over it,
                    // sized to the drawn height.
                    drawContent()
                    drawRect(overlayBrush(size.height))
                }
                    .heightIn(max = MaxImageHeight)
                    .fillMaxWidth(),
                alignment = Alignment.Center,
                contentScale = ContentScale.Crop
            )
        }
    } else {
        // Uses dark_content as fill, so the light-coloured header and title texts stay readable
        // without an image.
        Surface(
            modifier = Modifier.heightIn(max = MaxImageHeight)
                .fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = colorResource(DesignR.color.dark_content),
            border = BorderStroke(1.dp, colorResource(DesignR.color.border)),
            elevation = 0.dp
        ) {
            // The spacer gives the surface its height, since the surface has no other content.
            Spacer(Modifier.height(MinItemHeight))
        }
    }
}

// Darkening gradient drawn over images so that the text placed on them stays readable.
private fun overlayBrush(endY: Float): Brush =
    Brush.verticalGradient(
        colors = listOf(
            Color.Black.copy(alpha = 0.5f),
            Color.Black.copy(alpha = 0.25f),
            Color.Black.copy(alpha = 0.5f)
        ),
        startY = 0f,
        endY = endY
    )
