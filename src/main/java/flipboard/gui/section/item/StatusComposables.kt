/*
 * Three public composables lay out the parts of a status card. They share two private helpers:
 * AuthorAvatar draws each round avatar, and AuthorMenu builds the overflow menu for both the
 * author row and every comment row. Every action goes back to the caller through the lambdas
 * passed in. The only state kept here is AuthorMenu's own expanded and confirm-mute flags. Each
 * part uses the same 32 dp horizontal padding, so author, attribution and comments line up.
 */
package flipboard.gui.section.item

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.typography.TextStyles
import com.flipboard.data.models.Commentary
import com.flipboard.data.models.ValidSectionLink
import core.R
import d7.e_2
import images.NetworkImage
import mentions.Mention
import mentions.MentionText
import mentions.TextWithMentions
import mentions.authorLink

// The author row, flip attribution and comments of a status card (StatusItemComposeView). The
// author menu and its mute confirmation use the string resources of d7.e_2, as the compiled form
// of these composables does.

/**
 * The author of a status: avatar, name and date, and a menu with the author's actions. Without
 * [showAuthorLink] the menu has no entry for the author's section (the feed already is it).
 *
 * @param uid the current user; the menu offers no mute or follow on the user's own posts
 */
@Composable
fun StatusAuthor(
    authorCommentary: Commentary?,
    uid: String,
    avatarUrl: String?,
    displayName: String?,
    postDate: String?,
    showAuthorLink: Boolean,
    onSectionLinkClick: (ValidSectionLink) -> Unit,
    onMuteClick: (Commentary) -> Unit,
    onFollowClick: (Commentary) -> Unit,
    onProfileClick: (Commentary) -> Unit,
    onMenuClick: () -> Unit,
) {
    // The link is looked up once and used for both the name's click and the menu entry, so the two
    // always agree. It is null when authorCommentary or its sectionLinks is null.
    val authorLink = authorCommentary?.sectionLinks?.authorLink()
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 8.dp)
    ) {
        AuthorAvatar(avatarUrl, displayName, Modifier.size(40.dp))
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the name column the space left between the 40 dp avatar and the menu
        // button, so a long name ellipsizes instead of pushing the menu off the row.
        Column(Modifier.weight(1f)) {
            Text(
                displayName.orEmpty(),
                color = colorResource(R.color.status_text),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = if (showAuthorLink && authorLink != null) Modifier.clickable { onSectionLinkClick(authorLink) } else Modifier
            )
            // A null or empty date leaves out the second line, so the name alone sits centered
            // against the avatar.
            if (!postDate.isNullOrEmpty()) {
                Text(postDate, color = colorResource(R.color.status_text), fontSize = 12.sp, maxLines = 1)
            }
        }
        // With a null authorCommentary, userId is null and never equals the non-null uid, so
        // isOwnPost is false. The menu still shows no follow, mute or profile entries, because
        // AuthorMenu also needs a commentary for those.
        AuthorMenu(
            commentary = authorCommentary,
            isOwnPost = authorCommentary?.userId == uid,
            onSectionLinkClick = if (showAuthorLink && authorLink != null) ({ onSectionLinkClick(authorLink) }) else null,
            onMuteClick = onMuteClick,
            onFollowClick = onFollowClick,
            onProfileClick = onProfileClick,
            onMenuClick = onMenuClick,
        )
    }
}

/**
 * Who flipped the status and where: the flipper's comment with its mentions, and [link], the
 * magazine it was flipped into. A tap on the comment runs [onClick]; the magazine and the flipper
 * open through [onMagazineClick] and [onAuthorClick].
 */
@Composable
fun StatusFlipAttribution(
    commentary: Commentary,
    link: ValidSectionLink,
    onClick: () -> Unit,
    onMentionClick: (Mention) -> Unit,
    onMagazineClick: () -> Unit,
    onAuthorClick: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The avatar and the name both run onAuthorClick, so the flipper opens from either.
            AuthorAvatar(commentary.authorImage?.url, commentary.authorDisplayName, Modifier.size(24.dp).clickable(onClick = onAuthorClick))
            Spacer(Modifier.width(8.dp))
            Text(
                commentary.authorDisplayName.orEmpty(),
                color = colorResource(R.color.status_text),
                maxLines = 1,
                modifier = Modifier.clickable(onClick = onAuthorClick)
            )
            Text(" · ", color = colorResource(R.color.status_text))
            // When the magazine has no title, its remoteId is shown instead, so the link still has
            // a label.
            Text(
                link.title ?: link.remoteId,
                color = colorResource(R.color.status_mention),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.clickable(onClick = onMagazineClick)
            )
        }
        // The comment block shows only when the text is non-empty. The Box makes the text area run
        // onClick, and TextWithMentions reports taps on mentions through onMentionClick.
        if (!commentary.text.isNullOrEmpty()) {
            Box(Modifier.clickable(onClick = onClick)) {
                TextWithMentions(
                    remember(commentary) { MentionText.from(commentary) },
                    Modifier.fillMaxWidth().padding(top = 4.dp),
                    color = colorResource(R.color.status_text),
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                    onMentionSelected = onMentionClick,
                    enabled = true,
                )
            }
        }
    }
}

/**
 * Other users' comments on the status, each with its author, text and the author's menu. A tap on
 * a comment opens the comments ([onCommentsClick]).
 */
@Composable
fun StatusComments(
    comments: List<Commentary>,
    uid: String,
    onMentionClick: (Commentary, Mention) -> Unit,
    onMuteClick: (Commentary) -> Unit,
    onFollowClick: (Commentary) -> Unit,
    onProfileClick: (Commentary) -> Unit,
    onCommentsClick: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 8.dp)) {
        // This is a plain loop in a Column, not a lazy list, so every comment is composed at once.
        // An empty list leaves only the padded Column.
        for (comment in comments) {
            // The whole row opens the comments, not just its text.
            Row(
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = onCommentsClick)
            ) {
                AuthorAvatar(comment.authorImage?.url, comment.authorDisplayName, Modifier.size(32.dp))
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        comment.authorDisplayName.orEmpty(),
                        color = colorResource(R.color.status_text),
                        fontSize = 12.sp,
                        maxLines = 1
                    )
                    // The mention callback is wrapped so that the caller learns which comment the
                    // mention came from.
                    TextWithMentions(
                        remember(comment) { MentionText.from(comment) },
                        Modifier.fillMaxWidth(),
                        color = colorResource(R.color.status_text),
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                        onMentionSelected = { mention -> onMentionClick(comment, mention) },
                        enabled = true,
                    )
                }
                // Comment menus get null for both the section link and the item menu. That leaves
                // follow, mute and profile, or only profile on the user's own comment.
                AuthorMenu(
                    commentary = comment,
                    isOwnPost = comment.userId == uid,
                    onSectionLinkClick = null,
                    onMuteClick = onMuteClick,
                    onFollowClick = onFollowClick,
                    onProfileClick = onProfileClick,
                    onMenuClick = null,
                )
            }
        }
    }
}

@Composable
private fun AuthorAvatar(url: String?, name: String?, modifier: Modifier) {
    // The caller's modifier is clipped rather than replaced, so its size and click stay while
    // every avatar becomes a circle.
    NetworkImage(url, name, modifier.clip(CircleShape))
}

/**
 * The author's actions: open the author's section, follow, mute (after a confirmation), view the
 * profile, and the item's own menu. Entries whose action is missing are left out; mute and follow
 * are not offered on the user's own posts.
 */
@Composable
private fun AuthorMenu(
    commentary: Commentary?,
    isOwnPost: Boolean,
    onSectionLinkClick: (() -> Unit)?,
    onMuteClick: (Commentary) -> Unit,
    onFollowClick: (Commentary) -> Unit,
    onProfileClick: (Commentary) -> Unit,
    onMenuClick: (() -> Unit)?,
) {
    // Both flags belong to this menu's place in the composition, so each comment row has its own
    // open state and its own confirmation.
    var expanded by remember { mutableStateOf(false) }
    var confirmMute by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { expanded = true }) {
            Icon(Icons.Filled.MoreVert, contentDescription = null, tint = colorResource(R.color.status_text))
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // The entry is left out when no action is given, as for every comment row and for the
            // author row without showAuthorLink.
            if (onSectionLinkClick != null) {
                DropdownMenuItem(onClick = {
                    expanded = false
                    onSectionLinkClick()
                }) {
                    Text(stringResource(e_2.C), style = TextStyles.Menu.item())
                }
            }
            // Follow and mute need a commentary to act on, and they are hidden on the user's own
            // post.
            if (commentary != null && !isOwnPost) {
                DropdownMenuItem(onClick = {
                    expanded = false
                    onFollowClick(commentary)
                }) {
                    Text(stringResource(e_2.I), style = TextStyles.Menu.item())
                }
                // Mute does not run at once. This entry closes the menu and raises confirmMute,
                // and onMuteClick runs only from the dialog's confirm button.
                DropdownMenuItem(onClick = {
                    expanded = false
                    confirmMute = true
                }) {
                    Text(stringResource(e_2.r), style = TextStyles.Menu.item())
                }
            }
            // Profile shows whenever there is a commentary, including on the user's own post.
            if (commentary != null) {
                DropdownMenuItem(onClick = {
                    expanded = false
                    onProfileClick(commentary)
                }) {
                    Text(stringResource(e_2.Z), style = TextStyles.Menu.item())
                }
            }
            // The item's own menu entry appears only where the caller passes onMenuClick, which
            // StatusComments never does.
            if (onMenuClick != null) {
                DropdownMenuItem(onClick = {
                    expanded = false
                    onMenuClick()
                }) {
                    Text(stringResource(e_2.u0), style = TextStyles.Menu.item())
                }
            }
        }
    }
    // The dialog sits outside the Box and shows after the dropdown has closed. The null check on
    // commentary lets onMuteClick take it as non-null. Dismissing the dialog or pressing its
    // cancel button only clears the flag, so nothing is muted.
    if (confirmMute && commentary != null) {
        AlertDialog(
            onDismissRequest = { confirmMute = false },
            title = { Text(stringResource(e_2.o)) },
            text = { Text(stringResource(e_2.N0)) },
            confirmButton = {
                TextButton(onClick = {
                    confirmMute = false
                    onMuteClick(commentary)
                }) {
                    Text(stringResource(e_2.p))
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmMute = false }) {
                    Text(stringResource(e_2.O0))
                }
            },
        )
    }
}
