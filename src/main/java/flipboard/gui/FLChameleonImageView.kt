package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

/**
 * Image view whose icon takes the colour it is given, so one drawable serves every theme.
 */
class FLChameleonImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    /**
     * Tints the icon with the colour (or colour state list) resource.
     */
    fun setDefaultColorResource(@ColorRes colorResId: Int) {
        imageTintList = ContextCompat.getColorStateList(context, colorResId)
    }
}
