/*
 * Holds the display data and callbacks for one section entry.
 */
package flipboard.gui.section

import com.flipboard.data.models.ValidImage
import flipboard.model.Image

/**
 * Passes itemType 1 to ItemBase. openItem is required, while secondaryAction is optional and may
 * be null.
 */
internal class SectionItem(
    val viewCount: String?,
    val subtitle: String?,
    val caption: String? = null,
    val image: Image? = null,
    val validImage: ValidImage? = null,
    val position: Int,
    val enabled: Boolean,
    val openItem: () -> Unit,
    val viewCount2: Int = 0,
    val shareCount: Int = 0,
    val secondaryAction: (() -> Unit)? = null
) : ItemBase(1)
