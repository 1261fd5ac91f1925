package commentary.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.flipboard.data.models.Commentary
import resources.R

/**
 * The "more" button of a comment: a menu of the overflow options, each acting on the comment.
 * Without options, or without a comment to act on, nothing is shown.
 */
@Composable
fun OverflowMenu(
    modifier: Modifier = Modifier,
    tint: Color,
    commentary: Commentary?,
    overflowOptions: List<OverflowMenuOption>,
) {
    if (commentary == null || overflowOptions.isEmpty()) return
    var expanded by remember { mutableStateOf(false) }
    Box(modifier = modifier) {
        IconButton(onClick = { expanded = true }) {
            Icon(painter = painterResource(R.drawable.ic_overflow), contentDescription = null, tint = tint)
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            overflowOptions.forEach { option ->
                DropdownMenuItem(onClick = {
                    expanded = false
                    option.onAction(commentary)
                }) {
                    Text(stringResource(option.optionType.label()))
                }
            }
        }
    }
}

private fun OverflowMenuOptionType.label(): Int = when (this) {
    OverflowMenuOptionType.COPY -> R.string.copy
    OverflowMenuOptionType.BLOCK -> R.string.block_user
    OverflowMenuOptionType.REPORT -> R.string.report_comment
    OverflowMenuOptionType.MUTE -> R.string.mute
    OverflowMenuOptionType.REMOVE -> R.string.delete_comment
}

/**
 * The reply button of a comment or an item: the reply icon starts a reply (onReplySelected); while
 * replying it shows a close icon that ends the reply (onRemoveReplySelected).
 */
@Composable
fun ReplyActions(
    modifier: Modifier = Modifier,
    isReplying: Boolean,
    tint: Color,
    onReplySelected: () -> Unit,
    onRemoveReplySelected: () -> Unit,
) {
    IconButton(
        onClick = if (isReplying) onRemoveReplySelected else onReplySelected,
        modifier = modifier,
    ) {
        Icon(
            painter = painterResource(if (isReplying) R.drawable.ic_x else R.drawable.ic_comment),
            contentDescription = null,
            tint = tint,
        )
    }
}
