package app.ui.typography

import android.content.Context
import android.graphics.Typeface
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontListFontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.ResourceFont
import androidx.core.content.res.ResourcesCompat

/** The text styles of the app's screens by role and size, drawn from TextStyles. */
object AppTypography {
    object Headline {
        val medium = TextStyles.ButtonStyles.style3
    }

    object Title {
        val small = TextStyles.SupportStyles.style3
        val medium = TextStyles.SupportStyles.style4
    }

    object Body {
        val xSmall = TextStyles.HeadlineStyles.style1
        val small = TextStyles.HeadlineStyles.style5
        val large = TextStyles.HeadlineStyles.style8
    }

    object Label {
        val small = TextStyles.SupportStyles.style1
        val medium = TextStyles.SupportStyles.style2
    }
}

/** The text styles of the comment rows. */
object CommentaryTypographyTokens {
    object Bold {
        val PrimaryBody = TextStyles.SupportStyles.style3
    }

    object Regular {
        val PrimaryBody = TextStyles.HeadlineStyles.style5
        val SecondaryBody = TextStyles.HeadlineStyles.style1
        val TertiaryBody = TextStyles.HeadlineStyles.style2
    }
}

/**
 * The typeface of the style's font family at the style's weight (normal when none), loaded from
 * the app's font resources; null when the family is not one of the app's resource fonts.
 */
fun resolveTypeface(textStyle: TextStyle, context: Context): Typeface? {
    val family = textStyle.fontFamily as? FontListFontFamily ?: return null
    val weight = textStyle.fontWeight ?: FontWeight.Normal
    val italic = textStyle.fontStyle == FontStyle.Italic
    val fonts = family.fonts.filterIsInstance<ResourceFont>()
    // The font of the nearest weight stands in when the family has none of this weight
    val font = fonts.minByOrNull { kotlin.math.abs(it.weight.weight - weight.weight) } ?: return null
    val typeface = ResourcesCompat.getFont(context, font.resId) ?: return null
    return if (italic) Typeface.create(typeface, Typeface.ITALIC) else typeface
}
