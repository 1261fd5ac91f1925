package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView

/**
 * The core actions bar as a view, for screens laid out in XML. [centerAllActions] packs the
 * buttons in the center instead of spreading them, [backgroundAlwaysDark] draws them in the
 * alternate color, and [onCoreActionClick] gets the tapped button and whether its action is enabled.
 */
class CoreActionsBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AbstractComposeView(context, attrs, defStyleAttr) {

    val coreActionStates = CoreActionStates()
    var centerAllActions: Boolean by mutableStateOf(false)
    var backgroundAlwaysDark: Boolean by mutableStateOf(false)
    var onCoreActionClick: ((CoreActionKind, Boolean) -> Unit)? by mutableStateOf(null)

    @Composable
    override fun Content() {
        CoreActionsBar(
            coreActionStates,
            centerAllActions = centerAllActions,
            backgroundAlwaysDark = backgroundAlwaysDark,
            onClickAction = { kind, _ -> onCoreActionClick?.invoke(kind, source(kind).isEnabled) }
        )
    }

    private fun source(kind: CoreActionKind): CoreActionSource = when (kind) {
        CoreActionKind.LIKE -> coreActionStates.like
        CoreActionKind.COMMENT -> coreActionStates.comment
        CoreActionKind.FLIP -> coreActionStates.flip
        CoreActionKind.SHARE -> coreActionStates.share
        CoreActionKind.MASTODON_BOOST -> coreActionStates.mastodonBoost
    }
}
