package ads

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.text.HtmlCompat
import com.flipboard.data.models.ValidSectionLink
import flipboard.model.FeedItem
import flipboard.service.FlapBaseUrlOverride
import res.StringRes

/** How the app writes topic names, headers and other text of the feed. */
object TextUtils2 {

    private const val TOPIC_MARK = "#"
    private val WHITESPACE = Regex("\\s+")

    /** A topic's name as the app shows it, as a tag: "Technology" gives "#Technology". */
    @JvmStatic
    fun formatTopicName(name: String): String = TOPIC_MARK + name.removePrefix(TOPIC_MARK)

    @JvmStatic
    @JvmName("formatTopicNameOrNull")
    fun formatTopicName(name: String?): String? = name?.let { formatTopicName(it) }

    /** [title] trimmed, with each run of white space made one space. */
    @JvmStatic
    fun normalize(title: String): String = title.trim().replace(WHITESPACE, " ")

    /** Text that may hold simple HTML markup (bold, italics, line breaks) as styled text. */
    @JvmStatic
    fun processText(text: CharSequence): CharSequence =
        HtmlCompat.fromHtml(text.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)

    /** The full URL of an image the server gave only as its path on the image server. */
    @JvmStatic
    fun toImageUrl(path: String): String = FlapBaseUrlOverride.getBaseUrl().trimEnd('/') + "/" + path.trimStart('/')
}

/**
 * This text with each title of [links] that appears in it drawn in [color] (and [typeface], and
 * underlined when [underline]) and opening its link through [onLinkClicked] when tapped. Without
 * links the text stays plain.
 */
fun CharSequence.linkify(
    links: List<ValidSectionLink>?,
    @ColorInt color: Int,
    typeface: Typeface? = null,
    underline: Boolean = false,
    onLinkClicked: (ValidSectionLink) -> Unit
): CharSequence {
    if (links.isNullOrEmpty()) return this
    val builder = SpannableStringBuilder(this)
    val text = toString()
    for (link in links) {
        val title = link.title
        if (title.isNullOrEmpty()) continue
        var start = text.indexOf(title)
        while (start >= 0) {
            val end = start + title.length
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onLinkClicked(link)

                override fun updateDrawState(paint: TextPaint) {
                    paint.color = color
                    paint.isUnderlineText = underline
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (typeface != null) builder.setSpan(TypefaceSpan(typeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = text.indexOf(title, end)
        }
    }
    return builder
}

/** The author line of an item: its author's name in [color] and [typeface], or null without one. */
fun FeedItem.formatSubtitle(context: Context, @ColorInt color: Int, typeface: Typeface): CharSequence? {
    val name = authorDisplayName?.takeIf { it.isNotBlank() } ?: return null
    val builder = SpannableStringBuilder(name)
    builder.setSpan(ForegroundColorSpan(color), 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    builder.setSpan(TypefaceSpan(typeface), 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return builder
}

/** "by A, B, C" for a magazine's contributors, or null when there are none. */
fun formatContributors(contributors: List<String>?, context: Context): String? {
    val names = contributors?.filter { it.isNotBlank() }
    if (names.isNullOrEmpty()) return null
    return context.getString(StringRes.magazine_byline, names.joinToString(", "))
}
