package commentary

import android.content.Context
import android.text.TextUtils
import android.widget.TextView
import flipboard.service.Section

/**
 * The toolbar's header on a section's masthead page: the section's title on one line. navFrom is
 * where the section was opened from.
 */
class CommentaryHeader(
    private val context: Context,
    private val section: Section,
    private val navFrom: String,
) {
    fun createView(): TextView = TextView(context).apply {
        text = section.title
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }
}
