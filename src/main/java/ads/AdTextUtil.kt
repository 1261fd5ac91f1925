package ads

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.annotation.ColorInt
import flipboard.model.Ad
import flipboard.model.FeedSectionLink
import flipboard.service.Section
import flipboard.gui.section.SectionLauncher
import flipboard.toolbox.usage.UsageEvent

/** Text of the attribution bar: author names that open their section. */
object AdTextUtil {

    /** A tappable span drawn in its color. */
    abstract class ClickSpan(@ColorInt private val color: Int) : ClickableSpan() {

        fun textColor(): Int = color

        override fun updateDrawState(paint: TextPaint) {
            paint.color = color
            paint.isUnderlineText = false
        }
    }

    /** Limits [view] to [lines] lines, ending a longer text with an ellipsis. */
    @JvmStatic
    fun setMaxLines(view: TextView, lines: Int) {
        view.maxLines = lines
        view.ellipsize = TextUtils.TruncateAt.END
    }

    /**
     * [authorName] in [color], opening the author's section (the first of [links]) from [section]
     * when tapped; the referring [ad] and [filter] go with it. Underlined when [underline]. Null
     * without a name, and plain without a link.
     */
    @JvmStatic
    fun buildAuthorText(
        authorName: String?,
        links: List<FeedSectionLink>,
        section: Section?,
        ad: Ad?,
        navFrom: String,
        @ColorInt color: Int,
        underline: Boolean,
        filter: UsageEvent.Filter?
    ): CharSequence? {
        if (authorName.isNullOrEmpty()) return null
        val link = links.firstOrNull() ?: return authorName
        val text = SpannableString(authorName)
        text.setSpan(object : ClickSpan(color) {
            override fun onClick(widget: android.view.View) {
                SectionLauncher.createFromFeedLinkWithAd(link, ad, section)
                    .launch(widget.context, navFrom, firstItemFilter = filter)
            }

            override fun updateDrawState(paint: TextPaint) {
                super.updateDrawState(paint)
                paint.isUnderlineText = underline
            }
        }, 0, authorName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }
}
