package app.ui.typography

import android.os.Build
import android.util.TypedValue
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import design.R

// Each style names only the arguments it sets; every other argument keeps its default.
object TextStyles {
    // Copies the typeface, size, line metrics and color of the given style onto this view.
    fun AppCompatEditText.applyTextStyle(textStyle: TextStyle, @ColorRes color: Int = R.color.text_default) {
        val ctx = context
        // A null result leaves the view's current typeface in place.
        resolveTypeface(textStyle, ctx)?.let { typeface = it }
        // Sizes in sp scale with the user's font size setting.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textStyle.fontSize.value)
        // TextView.setLineHeight exists only from API 28. On older devices the line height is left
        // as it is.
        if (Build.VERSION.SDK_INT >= 28 && textStyle.lineHeight.isSpecified) {
            // toInt() truncates rather than rounds, so for example 19.9 becomes 19.
            lineHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, textStyle.lineHeight.value, resources.displayMetrics
            ).toInt()
        }
        // The color is resolved against the view's own context. An unknown resource id makes
        // getColor throw.
        setTextColor(ContextCompat.getColor(context, color))
    }

    val scaleStyles = FontFamily(
        Font(R.font.scale_lighter, FontWeight.ExtraLight),
        Font(R.font.scale_bold, FontWeight.Bold),
        Font(R.font.scale_extra_bold, FontWeight.ExtraBold),
        Font(R.font.scale_light, FontWeight.Light),
        Font(R.font.scale_regular, FontWeight.Normal),
        Font(R.font.scale_black, FontWeight.Black),
        Font(R.font.scale_thin, FontWeight.Thin)
    )

    /**
     * This family is used by DisplayStyles style5 and style6 and by BodyStyles style1, style2,
     * style5 and style6. Every other style uses scaleStyles.
     */
    val captionStyles = FontFamily(
        Font(R.font.caption_regular, FontWeight.Normal),
        Font(R.font.caption_black, FontWeight.Black)
    )

    object LabelSmallStyle  {
        // Only fontSize, fontWeight, fontFamily and lineHeight come from this call; every other
        // argument keeps its default.
        val style1 = TextStyle(
            fontSize = 12.sp, fontWeight = FontWeight.Black, fontFamily = scaleStyles,
            lineHeight = 16.sp
        )
    }

    /** The text of an item of a drop-down menu. */
    object Menu {
        fun item() = HeadlineStyles.style5
    }

    object CaptionStyle  {
        /**
         * Besides size, weight, family and line height, this style also sets letterSpacing, which
         * the styles without it leave at its default.
         */
        val style1 = TextStyle(
            fontSize = 16.sp, fontWeight = FontWeight.ExtraLight, fontFamily = scaleStyles, letterSpacing = (-0.1).sp,
            lineHeight = 24.sp
        )
    }

    object DisplayStyles {
        /**
         * Only size, weight and family are set, so lineHeight keeps its default. Every style in
         * this object sets the same three arguments.
         */
        val style1 = TextStyle(
            fontSize = 10.sp, fontWeight = FontWeight.Normal, fontFamily = scaleStyles
        )
        val style2 = TextStyle(
            fontSize = 12.sp, fontWeight = FontWeight.Normal, fontFamily = scaleStyles
        )
        val style3 = TextStyle(
            fontSize = 14.sp, fontWeight = FontWeight.Normal, fontFamily = scaleStyles
        )
        val style4 = TextStyle(
            fontSize = 18.sp, fontWeight = FontWeight.ExtraLight, fontFamily = scaleStyles
        )

        val style5 = TextStyle(
            fontSize = 20.sp, fontWeight = FontWeight.Normal, fontFamily = captionStyles
        )

        val style6 = TextStyle(
            fontSize = 52.sp, fontWeight = FontWeight.Normal, fontFamily = captionStyles
        )
    }

    object SubtitleStyle  {
        val style1 = TextStyle(
            fontSize = 12.sp, fontWeight = FontWeight.Black, fontFamily = scaleStyles, letterSpacing = 0.4.sp,
            lineHeight = 14.sp
        )

        val regular = style1
    }

    object OverlineStyle {
        val style1 = TextStyle(
            fontSize = 14.sp, fontWeight = FontWeight.ExtraLight, fontFamily = scaleStyles
        )
    }
    object TitleStyles {
        val style1 = TextStyle(
            fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, fontFamily = scaleStyles,
            lineHeight = 28.sp
        )
        private val style2 = TextStyle(
            fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, fontFamily = scaleStyles,
            lineHeight = 32.sp
        )
        val style3 = TextStyle(
            fontSize = 30.sp, fontWeight = FontWeight.ExtraBold, fontFamily = scaleStyles,
            lineHeight = 32.sp
        )
    }

    object BodyStyles {
        val style1 = TextStyle(
            fontSize = 14.sp, fontWeight = FontWeight.Normal, fontFamily = captionStyles, letterSpacing = (-0.3).sp,
            lineHeight = 20.sp
        )
        val style2 = TextStyle(
            fontSize = 16.sp, fontWeight = FontWeight.Normal, fontFamily = captionStyles, letterSpacing = (-0.3).sp,
            lineHeight = 20.sp
        )
        private val style3 = TextStyle(
            fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, fontFamily = scaleStyles, letterSpacing = (-0.3).sp,
            lineHeight = 24.sp
        )
        private val style4 = TextStyle(
            fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, fontFamily = scaleStyles, letterSpacing = (-0.3).sp,
            lineHeight = 28.sp
        )
        private val style5 = TextStyle(
            fontSize = 16.sp, fontWeight = FontWeight.Black, fontFamily = captionStyles, letterSpacing = (-0.3).sp,
            lineHeight = 20.sp
        )
        val style6 = TextStyle(
            fontSize = 24.sp, fontWeight = FontWeight.Black, fontFamily = captionStyles, letterSpacing = (-0.3).sp,
            lineHeight = 28.sp
        )

        // The names the screens use: descriptions, plain text and the small hints under it
        val description = style2
        val regular = style2
        val small = style1
    }

    object ButtonStyles {
        private val style1 = TextStyle(
            fontSize = 14.sp, fontWeight = FontWeight.ExtraBold, fontFamily = scaleStyles,
            lineHeight = 20.sp
        )
        val style2 = TextStyle(
            fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, fontFamily = scaleStyles,
            lineHeight = 20.sp
        )
        val style3 = TextStyle(
            fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, fontFamily = scaleStyles,
            lineHeight = 24.sp
        )
        /**
         * This style also sets fontStyle, and no other style here passes that argument.
         */
        val style4 = TextStyle(
            fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, fontStyle = FontStyle.Italic, fontFamily = scaleStyles,
            lineHeight = 28.sp
        )
        private val style5 = TextStyle(
            fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, fontFamily = scaleStyles,
            lineHeight = 32.sp
        )

        // The names the screens use: top-bar titles and list item titles
        val large = style2
        val small = style1
    }

    object HeadlineStyles {
        val style1 = TextStyle(
            fontSize = 12.sp, fontWeight = FontWeight.Normal, fontFamily = scaleStyles,
            lineHeight = 16.sp
        )
        val style2 = TextStyle(
            fontSize = 13.sp, fontWeight = FontWeight.Normal, fontFamily = scaleStyles,
            lineHeight = 16.sp
        )
        val style3 = TextStyle(
            fontSize = 14.sp, fontWeight = FontWeight.ExtraLight, fontFamily = scaleStyles,
            lineHeight = 20.sp
        )
        val style4 = TextStyle(
            fontSize = 14.sp, fontWeight = FontWeight.Light, fontFamily = scaleStyles,
            lineHeight = 20.sp
        )
        val style5 = TextStyle(
            fontSize = 14.sp, fontWeight = FontWeight.Normal, fontFamily = scaleStyles,
            lineHeight = 20.sp
        )
        val style6 = TextStyle(
            fontSize = 16.sp, fontWeight = FontWeight.ExtraLight, fontFamily = scaleStyles, letterSpacing = (-0.1).sp,
            lineHeight = 24.sp
        )
        val style7 = TextStyle(
            fontSize = 16.sp, fontWeight = FontWeight.ExtraLight, fontFamily = scaleStyles, letterSpacing = (-0.1).sp,
            lineHeight = 24.sp
        )
        val style8 = TextStyle(
            fontSize = 16.sp, fontWeight = FontWeight.Normal, fontFamily = scaleStyles, letterSpacing = (-0.1).sp,
            lineHeight = 24.sp
        )

        // The names the screens use: running text, the small lines under titles, and titles
        val body = style5
        val caption = style1
        val title = style8
    }

    object SupportStyles {
        val style1 = TextStyle(
            fontSize = 12.sp, fontWeight = FontWeight.Black, fontFamily = scaleStyles, letterSpacing = (-0.1).sp,
            lineHeight = 16.sp
        )
        val style2 = TextStyle(
            fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = scaleStyles, letterSpacing = 0.4.sp,
            lineHeight = 18.sp
        )
        val style3 = TextStyle(
            fontSize = 14.sp, fontWeight = FontWeight.Black, fontFamily = scaleStyles, letterSpacing = (-0.1).sp,
            lineHeight = 22.sp
        )
        val style4 = TextStyle(
            fontSize = 16.sp, fontWeight = FontWeight.Black, fontFamily = scaleStyles, letterSpacing = (-0.1).sp,
            lineHeight = 24.sp
        )

        // The name the screens use: the line under a title (contributors, for example)
        val subtitle = style2
    }

    /** The family of button labels. */
    val buttonFontFamily = scaleStyles

    /** The style groups under the names the screens use. */
    val headlineStyles = HeadlineStyles
    val supportStyles = SupportStyles
    val bodyStyles = BodyStyles

    /** Section headings of lists. */
    object Heading {
        val style = TitleStyles.style1
    }

    /** Titles of list rows, such as a person's or a magazine's name. */
    object Title {
        val primary = HeadlineStyles.style8
    }

    /** Running text, and the secondary lines under list titles. */
    object Body {
        val style = BodyStyles.style1
        val secondary = HeadlineStyles.style5
    }

    /** Button labels set in the caption family. */
    object Caption {
        fun captionStyles() = BodyStyles.style1
    }

    /** The text of status items: the large headline, the caption and its mentions. */
    object Status {
        val headline = DisplayStyles.style6
        val caption = DisplayStyles.style5
        val mention = SupportStyles.style4
    }

}
