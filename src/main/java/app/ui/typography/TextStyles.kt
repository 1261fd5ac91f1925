package app.ui.typography

import android.os.Build
import android.util.TypedValue
import androidx.annotation.ColorRes
import androidx.appcompat.widget.l_2
import androidx.core.content.ContextCompat
import design.R
import g2.s_2
import g2.t_2
import u1.m0_2
import z1.c0_2
import z1.n_2
import z1.r_2
import z1.x_2

// The text style constructor is called with an argument mask: set bits mark the arguments that keep their defaults.
object TextStyles {
    // Copies the typeface, size, line metrics and color of the given style onto this view.
    fun l_2.applyTextStyle(textStyle: m0_2, @ColorRes color: Int = R.color.text_default) {
        val ctx = context
        // A null result leaves the view's current typeface in place.
        resolveTypeface(textStyle, ctx)?.let { typeface = it }
        // Sizes in sp scale with the user's font size setting.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, s_2.h(textStyle.k()))
        // TextView.setLineHeight exists only from API 28. On older devices only the line spacing
        // set below is applied.
        if (Build.VERSION.SDK_INT >= 28) {
            // toInt() truncates rather than rounds, so for example 19.9 becomes 19.
            lineHeight = s_2.h(textStyle.r()).toInt()
        }
        // The multiplier of 1f keeps the spacing purely additive.
        setLineSpacing(s_2.h(textStyle.p()), 1f)
        // The color is resolved against the view's own context. An unknown resource id makes
        // getColor throw.
        setTextColor(ContextCompat.getColor(context, color))
    }

    val scaleStyles = n_2.a(
        r_2.b(R.font.scale_lighter, c0_2.c.e(), 0, 0, 12, null),
        r_2.b(R.font.scale_bold, c0_2.c.b(), 0, 0, 12, null),
        r_2.b(R.font.scale_extra_bold, c0_2.c.a(), 0, 0, 12, null),
        r_2.b(R.font.scale_light, c0_2.c.c(), 0, 0, 12, null),
        r_2.b(R.font.scale_regular, c0_2.c.d(), 0, 0, 12, null),
        r_2.b(R.font.scale_black, c0_2.c.f(), 0, 0, 12, null),
        r_2.b(R.font.scale_thin, c0_2.c.g(), 0, 0, 12, null)
    )

    /**
     * This family is used by DisplayStyles style5 and style6 and by BodyStyles style1, style2,
     * style5 and style6. Every other style uses scaleStyles.
     */
    val captionStyles = n_2.a(
        r_2.b(R.font.caption_regular, c0_2.c.d(), 0, 0, 12, null),
        r_2.b(R.font.caption_black, c0_2.c.f(), 0, 0, 12, null)
    )

    object LabelSmallStyle  {
        // Mask 196569 is 0b101111111111011001. Bits 1, 2, 5 and 16 are clear, so only arguments 1,
        // 2, 5 and 16 come from this call. The 0L and null placeholders in every other slot are
        // ignored.
        val style1 = m0_2(
            0L, t_2.f(12), c0_2.c.f(), null, null, scaleStyles, null, 0L, null, null, null, 0L,
            null, null, null, null, t_2.f(16), null, 196569, null
        )
    }

    object CaptionStyle  {
        /**
         * Mask 196441 is 196569 minus 128, which also clears bit 7. The t_2.d value in argument 7
         * is therefore used instead of its default; 196569 styles pass 0L there and it is ignored.
         */
        val style1 = m0_2(
            0L, t_2.f(16), c0_2.c.e(), null, null, scaleStyles, null, t_2.d(-0.1), null, null, null, 0L,
            null, null, null, null, t_2.f(24), null, 196441, null
        )
    }

    object DisplayStyles {
        /**
         * Mask 262105 clears bits 1, 2 and 5 but sets bit 16. The 0L in argument 16 is therefore
         * ignored and that argument keeps its default. Every style in this object uses this mask.
         */
        val style1 = m0_2(
            0L, t_2.f(10), c0_2.c.d(), null, null, scaleStyles, null, 0L, null, null, null, 0L,
            null, null, null, null, 0L, null, 262105, null
        )
        val style2 = m0_2(
            0L, t_2.f(12), c0_2.c.d(), null, null, scaleStyles, null, 0L, null, null, null, 0L,
            null, null, null, null, 0L, null, 262105, null
        )
        val style3 = m0_2(
            0L, t_2.f(14), c0_2.c.d(), null, null, scaleStyles, null, 0L, null, null, null, 0L,
            null, null, null, null, 0L, null, 262105, null
        )
        val style4 = m0_2(
            0L, t_2.f(18), c0_2.c.e(), null, null, scaleStyles, null, 0L, null, null, null, 0L,
            null, null, null, null, 0L, null, 262105, null
        )

        val style5 = m0_2(
            0L, t_2.f(20), c0_2.c.d(), null, null, captionStyles, null, 0L, null, null, null, 0L,
            null, null, null, null, 0L, null, 262105, null
        )

        val style6 = m0_2(
            0L, t_2.f(52), c0_2.c.d(), null, null, captionStyles, null, 0L, null, null, null, 0L,
            null, null, null, null, 0L, null, 262105, null
        )
    }

    object SubtitleStyle  {
        val style1 = m0_2(
            0L, t_2.f(12), c0_2.c.f(), null, null, scaleStyles, null, t_2.d(0.4), null, null, null, 0L,
            null, null, null, null, t_2.f(14), null, 196441, null
        )
    }

    object OverlineStyle {
        val style1 = m0_2(
            0L, t_2.f(14), c0_2.c.e(), null, null, scaleStyles, null, 0L, null, null, null, 0L,
            null, null, null, null, 0L, null, 262105, null
        )
    }
    object TitleStyles {
        val style1 = m0_2(
            0L, t_2.f(24), c0_2.c.a(), null, null, scaleStyles, null, 0L, null, null, null, 0L,
            null, null, null, null, t_2.f(28), null, 196569, null
        )
        private val style2 = m0_2(
            0L, t_2.f(28), c0_2.c.a(), null, null, scaleStyles, null, 0L, null, null, null, 0L,
            null, null, null, null, t_2.f(32), null, 196569, null
        )
        val style3 = m0_2(
            0L, t_2.f(30), c0_2.c.a(), null, null, scaleStyles, null, 0L, null, null, null, 0L,
            null, null, null, null, t_2.f(32), null, 196569, null
        )
    }

    object BodyStyles {
        val style1 = m0_2(
            0L, t_2.f(14), c0_2.c.d(), null, null, captionStyles, null, t_2.d(-0.3), null, null, null, 0L,
            null, null, null, null, t_2.f(20), null, 196441, null
        )
        val style2 = m0_2(
            0L, t_2.f(16), c0_2.c.d(), null, null, captionStyles, null, t_2.d(-0.3), null, null, null, 0L,
            null, null, null, null, t_2.f(20), null, 196441, null
        )
        private val style3 = m0_2(
            0L, t_2.f(18), c0_2.c.a(), null, null, scaleStyles, null, t_2.d(-0.3), null, null, null, 0L,
            null, null, null, null, t_2.f(24), null, 196441, null
        )
        private val style4 = m0_2(
            0L, t_2.f(24), c0_2.c.a(), null, null, scaleStyles, null, t_2.d(-0.3), null, null, null, 0L,
            null, null, null, null, t_2.f(28), null, 196441, null
        )
        private val style5 = m0_2(
            0L, t_2.f(16), c0_2.c.f(), null, null, captionStyles, null, t_2.d(-0.3), null, null, null, 0L,
            null, null, null, null, t_2.f(20), null, 196441, null
        )
        val style6 = m0_2(
            0L, t_2.f(24), c0_2.c.f(), null, null, captionStyles, null, t_2.d(-0.3), null, null, null, 0L,
            null, null, null, null, t_2.f(28), null, 196441, null
        )
    }

    object ButtonStyles {
        private val style1 = m0_2(
            0L, t_2.f(14), c0_2.c.a(), null, null, scaleStyles, null, 0L, null, null, null, 0L,
            null, null, null, null, t_2.f(20), null, 196569, null
        )
        val style2 = m0_2(
            0L, t_2.f(16), c0_2.c.a(), null, null, scaleStyles, null, 0L, null, null, null, 0L,
            null, null, null, null, t_2.f(20), null, 196569, null
        )
        val style3 = m0_2(
            0L, t_2.f(22), c0_2.c.a(), null, null, scaleStyles, null, 0L, null, null, null, 0L,
            null, null, null, null, t_2.f(24), null, 196569, null
        )
        /**
         * Mask 196561 is 196569 minus 8, which also clears bit 3. The x_2.c value in argument 3 is
         * therefore used, and no other style here passes that argument.
         */
        val style4 = m0_2(
            0L, t_2.f(24), c0_2.c.a(), x_2.c(x_2.b.b()), null, scaleStyles, null, 0L, null, null, null, 0L,
            null, null, null, null, t_2.f(28), null, 196561, null
        )
        private val style5 = m0_2(
            0L, t_2.f(28), c0_2.c.a(), null, null, scaleStyles, null, 0L, null, null, null, 0L,
            null, null, null, null, t_2.f(32), null, 196569, null
        )
    }

    object HeadlineStyles {
        val style1 = m0_2(
            0L, t_2.f(12), c0_2.c.d(), null, null, scaleStyles, null, 0L, null, null, null, 0L,
            null, null, null, null, t_2.f(16), null, 196569, null
        )
        val style2 = m0_2(
            0L, t_2.f(13), c0_2.c.d(), null, null, scaleStyles, null, 0L, null, null, null, 0L,
            null, null, null, null, t_2.f(16), null, 196569, null
        )
        val style3 = m0_2(
            0L, t_2.f(14), c0_2.c.e(), null, null, scaleStyles, null, 0L, null, null, null, 0L,
            null, null, null, null, t_2.f(20), null, 196569, null
        )
        val style4 = m0_2(
            0L, t_2.f(14), c0_2.c.c(), null, null, scaleStyles, null, 0L, null, null, null, 0L,
            null, null, null, null, t_2.f(20), null, 196569, null
        )
        val style5 = m0_2(
            0L, t_2.f(14), c0_2.c.d(), null, null, scaleStyles, null, 0L, null, null, null, 0L,
            null, null, null, null, t_2.f(20), null, 196569, null
        )
        val style6 = m0_2(
            0L, t_2.f(16), c0_2.c.e(), null, null, scaleStyles, null, t_2.d(-0.1), null, null, null, 0L,
            null, null, null, null, t_2.f(24), null, 196441, null
        )
        val style7 = m0_2(
            0L, t_2.f(16), c0_2.c.e(), null, null, scaleStyles, null, t_2.d(-0.1), null, null, null, 0L,
            null, null, null, null, t_2.f(24), null, 196441, null
        )
        val style8 = m0_2(
            0L, t_2.f(16), c0_2.c.d(), null, null, scaleStyles, null, t_2.d(-0.1), null, null, null, 0L,
            null, null, null, null, t_2.f(24), null, 196441, null
        )
    }

    object SupportStyles {
        val style1 = m0_2(
            0L, t_2.f(12), c0_2.c.f(), null, null, scaleStyles, null, t_2.d(-0.1), null, null, null, 0L,
            null, null, null, null, t_2.f(16), null, 196441, null
        )
        val style2 = m0_2(
            0L, t_2.f(13), c0_2.c.b(), null, null, scaleStyles, null, t_2.d(0.4), null, null, null, 0L,
            null, null, null, null, t_2.f(18), null, 196441, null
        )
        val style3 = m0_2(
            0L, t_2.f(14), c0_2.c.f(), null, null, scaleStyles, null, t_2.d(-0.1), null, null, null, 0L,
            null, null, null, null, t_2.f(22), null, 196441, null
        )
        val style4 = m0_2(
            0L, t_2.f(16), c0_2.c.f(), null, null, scaleStyles, null, t_2.d(-0.1), null, null, null, 0L,
            null, null, null, null, t_2.f(24), null, 196441, null
        )
    }
}
