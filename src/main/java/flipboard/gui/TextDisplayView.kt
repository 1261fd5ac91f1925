package flipboard.gui

import android.content.Context
import android.util.AttributeSet

/**
 * Text view for the title and subtitle rows of list screens.
 */
class TextDisplayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FLTextView(context, attrs)
