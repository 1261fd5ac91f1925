/*
 * Draws a row of four action buttons for one item: like, comment, flip, then share or boost
 * depending on the service type. CoreActionsBar pairs each fixed button description from the
 * private constants with the matching CoreActionSource in coreActionStates. CoreActionButton turns
 * each pair into a clickable icon with an optional count. Taps report the action kind and whether
 * it was a long press through onClickAction; when that callback is null, taps do nothing.
 */
package flipboard.gui.section

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import design.R as DesignR
import extensions.abbreviatedCount
import resources.R
import theme.scaledSp

/**
 * The two like buttons are the only ones given a second, selected icon, so only they can change
 * their icon when the source is active.
 */
private val likeButton = CoreActionButtonState(CoreActionKind.LIKE, R.string.like, R.drawable.ic_like, true, R.drawable.ic_like_selected, false, enableLongClick = true)
private val mastodonLikeButton = CoreActionButtonState(CoreActionKind.LIKE, R.string.mastodon_like, R.drawable.ic_mastodon_like, true, R.drawable.ic_mastodon_like_selected, false, enableLongClick = true)
private val commentButton = CoreActionButtonState(CoreActionKind.COMMENT, R.string.comment, R.drawable.ic_comment)
private val flipButton = CoreActionButtonState(CoreActionKind.FLIP, R.string.flip, R.drawable.ic_flip, enableLongClick = true)
/**
 * With ALWAYS_GONE, share and boost never draw their count text; only the icon is shown.
 */
private val shareButton = CoreActionButtonState(CoreActionKind.SHARE, R.string.share, R.drawable.ic_share, visibility = CoreActionButtonState.Visibility.ALWAYS_GONE)
private val mastodonBoostButton = CoreActionButtonState(CoreActionKind.MASTODON_BOOST, R.string.mastodon_boost, R.drawable.ic_mastodon_boost, visibility = CoreActionButtonState.Visibility.ALWAYS_GONE)

/**
 * A CoreActionsBar which emits each of the core actions.
 * The coreActionStates are the current values of each action, such as how many users have liked or commented on the item.
 * Unless centerAllActions is set, the buttons are spread out with spacers between them.
 * backgroundAlwaysDark picks the alternate color for the icons and counts.
 * The onClickAction is the action to take upon a button being clicked or long-pressed.
 */
@Composable
fun CoreActionsBar(
    coreActionStates: CoreActionStates, // like, comment, flip, share, mastodon boost
    centerAllActions: Boolean = false,
    backgroundAlwaysDark: Boolean = false,
    onClickAction: ((kind: CoreActionKind, isLongPressed: Boolean) -> Unit)? = null,
) {
    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth().wrapContentHeight().padding(horizontal = 8.dp, vertical = 4.dp)
    ) {
        val isMastodon = (coreActionStates.serviceType == ServiceType.MASTODON)
        // Both like variants share CoreActionKind.LIKE, so callers see the same kind whichever
        // icon set is chosen.
        val likeButtonState = if (isMastodon) mastodonLikeButton else likeButton

        CoreActionButton(likeButtonState, coreActionStates.like, backgroundAlwaysDark, onClickAction)
        // Weighted spacers split the spare width evenly, and only between buttons. With
        // centerAllActions the buttons sit packed in the center.
        if (!centerAllActions) Spacer(modifier = Modifier.weight(1f))

        CoreActionButton(commentButton, coreActionStates.comment, backgroundAlwaysDark, onClickAction)
        if (!centerAllActions) Spacer(modifier = Modifier.weight(1f))

        CoreActionButton(flipButton, coreActionStates.flip, backgroundAlwaysDark, onClickAction)
        // No spacer follows the last button, so the outer buttons sit against the row padding and
        // the spare width falls only between buttons.
        if (!centerAllActions) Spacer(modifier = Modifier.weight(1f))

        // Boost and share fill the same fourth slot, so the row always has four buttons and the
        // spacing stays the same for either service.
        if (coreActionStates.serviceType == ServiceType.MASTODON) {
            CoreActionButton(
                mastodonBoostButton,
                coreActionStates.mastodonBoost,
                backgroundAlwaysDark,
                onClickAction
            )
        } else {
            CoreActionButton(shareButton, coreActionStates.share, backgroundAlwaysDark, onClickAction)
        }
    }
}

/**
 * The opt-in is needed for combinedClickable, which handles both the tap and the long press.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun CoreActionButton(
    state: CoreActionButtonState,
    source: CoreActionSource,
    useAlternateColor: Boolean,
    onClickAction: ((kind: CoreActionKind, isLongPressed: Boolean) -> Unit)? = null,
) {
    val count = source.count
    // A count of zero only hides text for INVISIBLE_IF_ZERO buttons; for the others, 0 is still
    // shown.
    val isInvisible = state.visibility == CoreActionButtonState.Visibility.INVISIBLE_IF_ZERO && count == 0
    // The clip comes before the click modifiers, so the press ripple is bounded by the rounded
    // corners.
    val clipped = Modifier.clip(RoundedCornerShape(4.dp))
    // Long press needs three things at once: the constant allows it, the source allows it, and the
    // count is not hidden. Otherwise only a plain click with isLongPressed false is reported.
    val clickModifier = if (state.enableLongClick && source.longClickEnabled && !isInvisible) {
        clipped.combinedClickable(
            enabled = source.isEnabled,
            onLongClick = { onClickAction?.invoke(state.kind, true) },
            onClick = { onClickAction?.invoke(state.kind, false) }
        )
    } else {
        // Plain click only, there is no long-click interaction.
        clipped.clickable(
            enabled = source.isEnabled,
            onClick = {
                onClickAction?.invoke(state.kind, false)
            }
        )
    }
    // The half alpha here applies to the whole button. Because nested alphas multiply, a disabled
    // count ends up drawn at 0.5 × 0.5 = 0.25.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = clickModifier
            .alpha(if (source.isEnabled) 1f else 0.5f)
            .padding(horizontal = 8.dp, vertical = 4.dp)
    ) {
        // The selected look needs both a selectable button and an active source; an active comment
        // or flip keeps its normal icon.
        val showSelected = state.selectable && source.isActive
        // useAlternateColor carries backgroundAlwaysDark. When true, the icon and the count both use action_alternate.
        val colorId = if (useAlternateColor) DesignR.color.action_alternate else DesignR.color.action_default
        Icon(
            painter = painterResource(if (showSelected) state.selectedIconId else state.iconId),
            contentDescription = stringResource(state.descriptionId),
            tint = if (showSelected && !state.showTint) Color.Unspecified else colorResource(colorId)
        )
        // The check here is on visibility only, so an INVISIBLE_IF_ZERO count is still laid out
        // when it is zero.
        if (state.visibility != CoreActionButtonState.Visibility.ALWAYS_GONE) {
            Text(
                text = count.abbreviatedCount(),
                modifier = Modifier
                    .width(48.dp)
                    .padding(start = 8.dp)
                    .alpha(if (isInvisible) 0f else if (!source.isEnabled) 0.5f else 1f),
                color = colorResource(colorId),
                fontSize = 12.scaledSp()
            )
        }
    }
}
