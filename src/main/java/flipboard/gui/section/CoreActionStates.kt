package flipboard.gui.section

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The buttons of the core actions bar.
 */
enum class CoreActionKind {
    LIKE, COMMENT, FLIP, SHARE, MASTODON_BOOST
}

/**
 * How one button of the bar looks: its label, icon, the icon shown while selected and whether it
 * takes a long press. [visibility] decides when its count shows.
 */
class CoreActionButtonState(
    val kind: CoreActionKind,
    @StringRes val descriptionId: Int,
    @DrawableRes val iconId: Int,
    val selectable: Boolean = false,
    @DrawableRes val selectedIconId: Int = iconId,
    val showTint: Boolean = true,
    val enableLongClick: Boolean = false,
    val visibility: Visibility = Visibility.INVISIBLE_IF_ZERO,
) {
    enum class Visibility {
        /** The count keeps its place but is not drawn while it is zero. */
        INVISIBLE_IF_ZERO,

        /** The button never shows a count. */
        ALWAYS_GONE
    }
}

/**
 * The current values of one action: its count, whether it is active (liked by the user), enabled,
 * whether its count is shown and whether it takes a long press. Compose state, so a bar showing it
 * redraws on change.
 */
class CoreActionSource {
    var count: Int by mutableStateOf(0)
    var isActive: Boolean by mutableStateOf(false)
    var isEnabled: Boolean by mutableStateOf(true)
    var isCountVisible: Boolean by mutableStateOf(true)
    var longClickEnabled: Boolean by mutableStateOf(true)
}

/**
 * The values of every action of one item, and the service the item comes from, which picks the
 * like icons and the last button.
 */
class CoreActionStates {
    var serviceType: ServiceType by mutableStateOf(ServiceType.FLIPBOARD)
    val like = CoreActionSource()
    val comment = CoreActionSource()
    val flip = CoreActionSource()
    val share = CoreActionSource()
    val mastodonBoost = CoreActionSource()
}
