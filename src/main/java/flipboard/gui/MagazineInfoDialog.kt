/*
 * Builds a full-width Compose dialog that shows a magazine's details from the state held by
 * MagazineInfoViewModel. MagazineInfoDialog reads viewModel.state and composes nothing when it is
 * null. Otherwise it stacks these in order: the top bar, the header with thumbnail and contributor
 * line, an optional description, the contributors header and one row per contributor, then the
 * notification and owner sections, which depend on state.action. The private composables only lay
 * out what they are given and pass clicks back through lambdas. The dialog wires those lambdas
 * either to view model methods or to the callbacks its own caller supplies. Apart from the scroll
 * state, nothing here keeps state; every value is read from the state snapshot on each
 * composition.
 */
package flipboard.gui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.outlined.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import avatar.Avatar
import buttons.ActionTextButton
import buttons.ResourceIconButton
import buttons.VectorIconButton
import coil.compose.AsyncImage
import com.flipboard.data.models.Commentary
import flipboard.gui.MagazineInfoViewModel.ActionType
import flipboard.gui.MagazineInfoViewModel.ContributorAction
import flipboard.gui.section.MetricFormatter
import flipboard.model.Author
import theme.R
import app.ui.typography.TextStyles
import java.util.ArrayList

/**
 * Draws the pill-shaped action shown in the top bar and as a badge in contributor rows. Its text,
 * text color, fill and border are each chosen by a separate when over the same ActionType, so a
 * new type has to be checked in all four. Any type other than Owner, Follow and Unfollow gets
 * empty text, and None hides the whole pill through AnimatedVisibility.
 */
@Composable
private fun ActionButton(action: ActionType, onClick: () -> Unit) {
    val text = when (action) {
        ActionType.Owner -> stringResource(R.string.magazine_owner_action)
        ActionType.Follow -> stringResource(R.string.magazine_follow_action)
        ActionType.Unfollow -> stringResource(R.string.magazine_unfollow_action)
        else -> ""
    }

    // Follow and Unfollow are styled as opposites. Follow draws the follow color on a fill of the
    // default color, while Unfollow draws default-colored text on a transparent fill. Owner keeps
    // the default text color on the owner fill.
    val textColor = when (action) {
        ActionType.Follow -> colorResource(R.color.magazine_action_follow_background)
        else -> colorResource(R.color.magazine_action_default_background)
    }
    val backgroundColor = when (action) {
        ActionType.Owner -> colorResource(R.color.magazine_action_owner_content)
        ActionType.Follow -> colorResource(R.color.magazine_action_default_background)
        else -> Color.Transparent
    }
    // Only Owner is outlined in its own fill color. Every other type, Unfollow included, gets a 1
    // dp border in the default color, and that border is what outlines the transparent Unfollow
    // pill.
    val border = when (action) {
        ActionType.Owner -> {
            BorderStroke(
                1.dp,
                colorResource(R.color.magazine_action_owner_content)
            )
        }

        else -> {
            BorderStroke(
                1.dp,
                colorResource(R.color.magazine_action_default_background)
            )
        }
    }
    // Switching action to or from None animates the pill in or out instead of removing it at once.
    // The colors above are still resolved when it is hidden.
    AnimatedVisibility(visible = action != ActionType.None) {
        // Only follow and unfollow react to clicks; the owner badge is display-only.
        Box(
            modifier = Modifier
                .clickable(
                    enabled = action == ActionType.Follow || action == ActionType.Unfollow,
                    role = Role.Button,
                    onClick = onClick
                )
                .background(backgroundColor, RoundedCornerShape(8.dp))
                .border(border, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center
        ) {
            // String.uppercase() is locale-invariant, so the label is cased the same whatever the
            // device language, and the string resources can stay in normal case.
            Text(
                text.uppercase(),
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                color = textColor,
                style = TextStyle(
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = TextStyles.buttonFontFamily,
                    textAlign = TextAlign.Center,
                )
            )
        }
    }
}


/**
 * Shows the cover at a fixed 56 by 69 dp with 8 dp rounded corners. A null or empty url falls back
 * to a bordered placeholder of the same size, so the header row keeps the same layout whether or
 * not an image exists.
 */
@Composable
private fun MagazineThumbnail(title: String, url: String?) {
    val shape = RoundedCornerShape(8.dp)
    val width = 56.dp
    val height = 69.dp
    if (url.isNullOrEmpty()) {
        Box(
            modifier = Modifier
                .width(width)
                .height(height)
                .border(BorderStroke(2.dp, colorResource(R.color.thumbnail_border)), shape)
                .background(colorResource(R.color.thumbnail_background), shape)
                .clip(shape),
            contentAlignment = Alignment.Center
        ) {
            // The placeholder icon has an empty description, so it is treated as decorative. It
            // sits bottom-start even though the box centers its content, because align on the
            // child overrides contentAlignment.
            Icon(
                painter = painterResource(id = R.drawable.ic_magazine_placeholder),
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(10.dp),
                tint = Color.White
            )
        }
    } else {
        // Coil loads the url asynchronously. Crop fills the fixed box and trims any overflow, and
        // the title serves as the accessibility description.
        AsyncImage(
            model = url,
            contentDescription = title,
            modifier = Modifier
                .width(width)
                .height(height)
                .clip(shape),
            alignment = Alignment.Center,
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * Draws the contributors heading with up to two text buttons under it: one for the current
 * contributor action, and one shown only when action is Owner and isOwnerCard is set. The first
 * button always calls onLeave whatever its label says, so the caller has to branch on
 * contributorAction itself, as MagazineInfoDialog does.
 */
@Composable
private fun ContributorHeader(
    action: ActionType,
    contributorAction: ContributorAction,
    isOwnerCard: Boolean,
    isLeaveVisible: Boolean,
    onLeave: () -> Unit,
    onInvite: () -> Unit
) {
    // Leave gets the leave color and every other action the contributor color. actionColor also
    // tints the owner button below, so that button turns the leave color whenever
    // contributorAction is Leave.
    val actionColor = when (contributorAction) {
        ContributorAction.Leave -> R.color.leave_action
        else -> R.color.contributor_action
    }

    // Any action not listed here gets empty text. For None that text is never seen, because the
    // AnimatedVisibility below hides the button.
    val actionText = when (contributorAction) {
        ContributorAction.Leave -> stringResource(R.string.contributor_leave)
        ContributorAction.InviteOthers -> stringResource(R.string.contributor_invite)
        ContributorAction.Verify -> stringResource(R.string.contributor_verify)
        else -> ""
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            stringResource(R.string.contributors).uppercase(),
            color = colorResource(R.color.contributors_title),
            style = TextStyle(
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = TextStyles.buttonFontFamily,
                letterSpacing = 0.4.em,
                lineHeight = 18.sp,
            )
        )

        Spacer(modifier = Modifier.height(12.dp))
        // When both buttons can show, the first loses its bottom padding so the pair sits
        // together, and the owner button's 12 dp ends the group. For example, an owner card with
        // InviteOthers gets 0 dp then 12 dp, while a non-owner with Leave gets 12 dp once.
        val showOwnerAction = action == ActionType.Owner && isOwnerCard
        val bottom = if (showOwnerAction) 0.dp else 12.dp
        AnimatedVisibility(
            visible = contributorAction != ContributorAction.None,
            modifier = Modifier.padding(bottom = bottom)
        ) {
            ActionTextButton(
                onClick = onLeave,
                text = actionText,
                color = colorResource(actionColor)
            )
        }

        AnimatedVisibility(
            visible = showOwnerAction,
            modifier = Modifier.padding(bottom = 12.dp)
        ) {
            // The label reads the leave string when isLeaveVisible is set and the invite string
            // otherwise, but a click always goes to onInvite.
            ActionTextButton(
                onClick = onInvite,
                text = when {
                    isLeaveVisible -> {
                        stringResource(id = R.string.leave)
                    }
                    else -> {
                        stringResource(id = R.string.invite)
                    }
                },
                color = colorResource(actionColor)
            )
        }
    }
}

/**
 * Renders one contributor as a row with an avatar, the name and an optional second line. A click
 * on the row calls onRemove. The trailing icon button is shown only when isOwner is set and
 * showRemove is off, and it calls onAction. MagazineInfoDialog passes opening the contributor as
 * onRemove and removal as onAction.
 */
@Composable
private fun ContributorItem(
    name: String,
    title: String?,
    description: String?,
    isOwner: Boolean,
    isCurrentUser: Boolean = false,
    isCompact: Boolean = false,
    showRemove: Boolean = false,
    onRemove: () -> Unit,
    onAction: () -> Unit
) {
    // Rounds the top corners, the bottom corners, both or none.
    val shape = when {
        // A row that is both the current user and the last row rounds all four corners. For
        // example, a list of one contributor that equals the commentary has index 0 equal to
        // lastIndex 0, so it takes this first case.
        isCurrentUser && isCompact -> RoundedCornerShape(14.dp)
        isCurrentUser -> RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp)
        isCompact -> RoundedCornerShape(bottomEnd = 14.dp, bottomStart = 14.dp)
        else -> RectangleShape
    }
    // The background comes before padding, so the shape also covers the 8 dp vertical padding.
    // clickable comes after padding, so only the area inside that padding reacts to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(R.color.contributor_item_background), shape)
            .padding(vertical = 8.dp)
            .clickable(enabled = true, role = Role.Button, onClick = onRemove),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(modifier = Modifier.width(12.dp))
        // The third argument is the contributor's image url, as MagazineInfoDialog supplies it.
        Avatar(48.dp, name, description)
        Spacer(modifier = Modifier.width(16.dp))
        // weight(1f) gives the text column whatever width remains after the avatar and trailing
        // items. Long names are therefore cut with an ellipsis instead of pushing the buttons off
        // the row.
        Column(
            modifier = Modifier
                .wrapContentWidth()
                .weight(1f),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                name,
                color = colorResource(R.color.contributor_name),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // With a null title only the single name line is drawn, centered vertically against
            // the avatar by the row's alignment.
            if (title != null) {
                Text(
                    title,
                    color = colorResource(R.color.contributors_title),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        }
        // The badge is passed a no-op click handler, and ActionButton also leaves Owner
        // unclickable, so the badge is display-only.
        if (showRemove) {
            ActionButton(ActionType.Owner, onClick = {})
        }
        Spacer(modifier = Modifier.width(8.dp))
        // The badge and this icon button never appear together, because the icon requires
        // showRemove to be off.
        if (isOwner && !showRemove) {
            ResourceIconButton(
                R.drawable.ic_contributor_action,
                onAction,
                Modifier,
                true,
                "",
                colorResource(R.color.divider)
            )
        }
    }
}

/**
 * Header strip: the thumbnail, the upper-cased title on one line, and a contributor line of up to
 * three text lines. The contributor line is built from the same author, commentary and contributor
 * list that the rows below use.
 */
@Composable
private fun InfoHeader(
    title: String,
    author: Author?,
    isCurrentUser: Boolean,
    contributors: List<Commentary>,
    commentary: Commentary?,
    thumbnailUrl: String?
) {
    val contributorsString = generateContributorsDisplayString(
        author,
        isCurrentUser,
        contributors,
        commentary
    )
    Row(
        modifier = Modifier
            .background(colorResource(R.color.header_background))
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(modifier = Modifier.width(16.dp))
        MagazineThumbnail(title = title, url = thumbnailUrl)
        Spacer(modifier = Modifier.width(12.dp))
        Column(
            modifier = Modifier
                .wrapContentWidth()
                .weight(1f)
        ) {
            Text(
                title.uppercase(),
                color = colorResource(R.color.magazine_action_default_background),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = TextStyles.headlineStyles.title
            )
            // The elvis fallback handles the nullable return type. A null result is drawn as an
            // empty line.
            Text(
                contributorsString ?: "",
                color = colorResource(R.color.magazine_action_default_background),
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                style = TextStyles.supportStyles.subtitle
            )
        }
        Spacer(modifier = Modifier.width(16.dp))
    }
}

/**
 * Composed only when the state holds a non-blank description. The 24 dp top padding separates it
 * from the header.
 */
@Composable
private fun InfoDescription(text: String) {
    Text(
        text,
        modifier = Modifier.padding(top = 24.dp),
        color = colorResource(R.color.info_description),
        style = TextStyles.bodyStyles.description
    )
}

/**
 * Draws the notifications block: a heading, a row with bell icon, label and switch, then a divider
 * and a hint. A tap on the row and a flip of the switch both call onToggle with the negated value.
 * The switch therefore shows a new position only after the caller recomposes with a new enabled
 * flag.
 */
@Composable
private fun NotificationsSection(enabled: Boolean, onToggle: (Boolean) -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            stringResource(R.string.notifications).uppercase(),
            color = colorResource(R.color.contributors_title),
            style = TextStyle(
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = TextStyles.buttonFontFamily,
                letterSpacing = 0.4.em,
                lineHeight = 18.sp,
            )
        )

        Spacer(modifier = Modifier.height(22.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onToggle(!enabled) },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Filled.Notifications,
                stringResource(R.string.notifications_label),
                Modifier.size(14.dp),
                colorResource(R.color.notifications_icon)
            )
            Spacer(modifier = Modifier.width(16.dp))
            Text(
                stringResource(R.string.notifications_label),
                modifier = Modifier
                    .wrapContentWidth()
                    .weight(1f),
                color = colorResource(R.color.contributor_name),
                style = TextStyles.bodyStyles.regular
            )

            Switch(
                checked = enabled,
                onCheckedChange = onToggle,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = colorResource(R.color.leave_action),
                    uncheckedThumbColor = colorResource(R.color.switch_unchecked_thumb)
                )
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        Divider(color = colorResource(R.color.divider))
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            stringResource(R.string.notifications_hint),
            color = colorResource(R.color.contributors_title),
            style = TextStyles.bodyStyles.small
        )
    }
}

/**
 * Stacks the owner's two text buttons, centered. The first is tinted with the contributor color
 * and the second with the leave color. The dialog wires them to edit and share.
 */
@Composable
private fun OwnerActions(onFirst: () -> Unit, onSecond: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ActionTextButton(
            onClick = onFirst,
            text = stringResource(R.string.owner_primary_action),
            color = colorResource(R.color.contributor_action)
        )
        ActionTextButton(
            onClick = onSecond,
            text = stringResource(R.string.owner_secondary_action),
            color = colorResource(R.color.leave_action)
        )
    }
}

/**
 * The close button sits at the start, and the weighted spacer pushes the action pill to the end
 * with a 16 dp inset. With action None the pill hides and only the close button remains.
 */
@Composable
private fun TopBar(action: ActionType, onBack: () -> Unit, onAction: () -> Unit) {
    Row(
        modifier = Modifier
            .background(colorResource(R.color.header_background))
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        VectorIconButton(
            Icons.Outlined.Close,
            onClick = { onBack() },
            tint = colorResource(R.color.contributor_name)
        )
        Spacer(modifier = Modifier.weight(1f))
        ActionButton(action, onAction)
        Spacer(modifier = Modifier.width(16.dp))
    }
}

/**
 * Collects display names in this order: commentary author, magazine author, then the remaining
 * contributors. It passes the list with the number 3 to MetricFormatter.format. Example: with
 * commentary by A, author B who is not the current user, and contributors [that commentary, C],
 * the list is A followed by the bracketed you label, then B, then C. If the current user is the
 * author, A is skipped, giving B with the label, then C.
 */
@Composable
fun generateContributorsDisplayString(
    author: Author?,
    isCurrentUserAuthor: Boolean,
    magazineContributors: List<Commentary>,
    commentary: Commentary?
): String? {
    // Reading a string resource here is why this helper must itself be @Composable and can only
    // run during composition.
    val you = "(${stringResource(R.string.you)})"
    val commentaryAuthorName = commentary?.authorDisplayName?.let { "${it} $you" }
    val authors = ArrayList<String>()
    // The commentary author always carries the you label, but is left out entirely when the
    // current user is the author, because the author entry then carries the label instead.
    if (commentaryAuthorName != null && !isCurrentUserAuthor) {
        authors.add(commentaryAuthorName)
    }
    // A null author, or an author without a display name, adds nothing to the list.
    if (author?.authorDisplayName != null) {
        val name = when {
            isCurrentUserAuthor -> {
                "${author.authorDisplayName} $you"
            }
            else -> author.authorDisplayName
        }
        authors.add(name)
    }
    // Removes only the first occurrence of the commentary before collecting names.
    authors.addAll((magazineContributors - commentary).mapNotNull { it?.authorDisplayName })
    // Contributors without a display name are dropped from this line, whereas the rows fall back
    // to the username. With a null commentary the subtraction removes nothing, since the list
    // holds no nulls.
    return MetricFormatter.format(authors.toList(), 3) ?: ""
}

/**
 * The magazine info sheet: the head with the follow button, the description, the contributors
 * with what the user can do as one, the notification switch and, for the owner, editing and
 * sharing. [viewModel] must be bound to the magazine's section.
 */
@Composable
fun MagazineInfoDialog(
    viewModel: MagazineInfoViewModel,
    onDismiss: () -> Unit,
    onInvite: () -> Unit,
    onVerify: () -> Unit,
    onEdit: () -> Unit,
    onShare: () -> Unit,
) {
    // Without a state nothing is composed, not even the dialog window, until a later composition
    // finds one.
    val state = viewModel.state ?: return
    val context = LocalContext.current
    // usePlatformDefaultWidth = false lets the column span the full window width instead of the
    // platform's default dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colorResource(R.color.header_background))
                .verticalScroll(rememberScrollState())
        ) {
            // The pill is given viewModel.onAction directly. ActionButton itself only enables
            // clicks for Follow and Unfollow.
            TopBar(state.action, onBack = onDismiss, onAction = viewModel::onAction)
            InfoHeader(
                state.title,
                state.author,
                state.isCurrentUserAuthor,
                state.contributors,
                state.commentary,
                state.thumbnailUrl
            )
            Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                // A null or blank description skips the block together with its 24 dp padding.
                state.description?.takeIf { it.isNotBlank() }?.let { InfoDescription(it) }
                // isLeaveVisible is fixed to false here, so the owner button always reads invite.
                // onLeave dispatches on contributorAction: Leave goes to the view model,
                // InviteOthers and Verify go to the caller, and any other value does nothing.
                ContributorHeader(
                    state.action,
                    state.contributorAction,
                    isOwnerCard = state.isCurrentUserAuthor,
                    isLeaveVisible = false,
                    onLeave = {
                        when (state.contributorAction) {
                            ContributorAction.Leave -> viewModel.onLeave()
                            ContributorAction.InviteOthers -> onInvite()
                            ContributorAction.Verify -> onVerify()
                            else -> Unit
                        }
                    },
                    onInvite = onInvite
                )
                // One row per contributor, in list order. The name falls back to the username and
                // then to empty, and the username also fills the second line, so a contributor
                // with no display name shows the username twice. isCurrentUser compares each
                // contributor with the commentary using equals, and isCompact marks the last row.
                state.contributors.forEachIndexed { index, contributor ->
                    ContributorItem(
                        name = contributor.authorDisplayName ?: contributor.authorUsername ?: "",
                        title = contributor.authorUsername,
                        description = contributor.authorImage?.url,
                        isOwner = state.isCurrentUserAuthor,
                        isCurrentUser = contributor == state.commentary,
                        isCompact = index == state.contributors.lastIndex,
                        onRemove = { viewModel.openContributor(context, contributor) },
                        onAction = { viewModel.removeContributor(contributor) }
                    )
                }
                // Notifications are shown for every action except None. The owner actions below
                // are shown only for Owner.
                if (state.action != ActionType.None) {
                    NotificationsSection(state.notificationsEnabled, viewModel::setNotificationsEnabled)
                }
                if (state.action == ActionType.Owner) {
                    OwnerActions(onFirst = onEdit, onSecond = onShare)
                }
                Spacer(modifier = Modifier.height(24.dp))
            }
        }
    }
}
