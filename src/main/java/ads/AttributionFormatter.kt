package ads

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.format.DateUtils
import android.text.style.ClickableSpan
import android.view.View
import androidx.annotation.ColorInt
import com.flipboard.data.models.ValidSectionLink

/** The attribution lines of items and screens: who published, who wrote, back to which app. */
object AttributionFormatter {

    private const val SEPARATOR = " \u2022 "

    /**
     * An item's publisher line: the publisher ([sectionLink]'s title, in [color] and [typeface],
     * opening the publisher through [onSectionLinkClick]), then, for content items, the author when
     * it is another name, then the attribution label and the item's price, separated by bullets.
     */
    @JvmStatic
    fun format(
        context: Context,
        sectionLink: ValidSectionLink?,
        authorName: String?,
        itemPrice: String?,
        @ColorInt color: Int,
        typeface: Typeface,
        isContent: Boolean,
        attribution: String?,
        onSectionLinkClick: (ValidSectionLink) -> Unit
    ): CharSequence {
        val builder = SpannableStringBuilder()
        val publisher = sectionLink?.title?.takeIf { it.isNotBlank() }
        if (sectionLink != null && publisher != null) {
            builder.append(publisher)
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onSectionLinkClick(sectionLink)

                override fun updateDrawState(paint: TextPaint) {
                    paint.color = color
                }
            }, 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(TypefaceSpan(typeface), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val rest = listOfNotNull(
            authorName?.takeIf { isContent && it.isNotBlank() && it != publisher },
            attribution?.takeIf { it.isNotBlank() },
            itemPrice?.takeIf { it.isNotBlank() }
        )
        for (part in rest) {
            if (builder.isNotEmpty()) builder.append(SEPARATOR)
            builder.append(part)
        }
        return builder
    }

    /** "Source • Author", or whichever of the two there is (empty without both). */
    @JvmStatic
    fun format(context: Context, sourceName: String?, authorName: String?): String =
        listOfNotNull(sourceName?.takeIf { it.isNotBlank() }, authorName?.takeIf { it.isNotBlank() && it != sourceName })
            .joinToString(SEPARATOR)

    /** The name of this app, for buttons that lead back to it. */
    @JvmStatic
    fun format(context: Context): CharSequence = context.applicationInfo.loadLabel(context.packageManager)

    /** The title of the today feed: today's date ("Monday, March 4"). */
    @JvmStatic
    fun todayTitle(context: Context): String =
        DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_DATE)
}
