package flipboard.gui

import android.content.Context
import android.util.AttributeSet

/**
 * Text view for labels that are set once and not edited or selected.
 */
class FLStaticTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FLTextView(context, attrs)
