/*
 * Color helpers: hex parsing, alpha scaling, drawable tinting and ripple wrapping. Color-matrix
 * filters are cached by ARGB int so that one color reuses one filter object. getColorFilter and
 * colorFilterForResource share that cache, and the resource variant first turns the resource id
 * into a color via getColorCompat.
 */
package app.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.ColorMatrixColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.util.LruCache
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes

object ColorUtils {

    /**
     * Holds up to 30 filters and evicts the least recently used.
     */
    private val filterCache = LruCache<Int, ColorFilter>(30)

    /**
     * Adds the '#', so input is expected without it. Invalid input prints the stack trace and
     * gives opaque black, and a null string becomes "#null", which lands in the same fallback.
     */
    @JvmStatic
    fun parseHexColor(s: String?): Int {
        return try {
            Color.parseColor("#$s")
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            Color.BLACK
        }
    }

    /**
     * The matrix ignores the source RGB and writes the color's RGB as constants. Alpha becomes the
     * source alpha times the color's alpha / 255, so 0x80FF0000 paints red at about half the
     * source opacity.
     */
    @JvmStatic
    fun getColorFilter(color: Int): ColorFilter {
        var filter = filterCache[color]
        if (filter == null) {
            filter = ColorMatrixColorFilter(
                floatArrayOf(
                    0f, 0f, 0f, 0f, (color shr 16 and 255).toFloat(),
                    0f, 0f, 0f, 0f, (color shr 8 and 255).toFloat(),
                    0f, 0f, 0f, 0f, (color and 255).toFloat(),
                    0f, 0f, 0f, (color ushr 24 and 255) / 255.0f, 0f
                )
            )

            filterCache.put(color, filter)
        }

        return filter
    }

    @JvmStatic
    fun colorFilterForResource(context: Context, @ColorRes colorResId: Int): ColorFilter {
        return getColorFilter(context.getColorCompat(colorResId))
    }

    /**
     * Multiplies the existing alpha and rounds: alpha 0xFF at 0.5 gives 255 * 0.5 + 0.5 = 128. The
     * result is clamped to 0..255, and RGB is left unchanged.
     */
    @JvmStatic
    fun withAlpha(color: Int, alpha: Float): Int {
        return Color.argb(
            ((color ushr 24 and 255) * alpha + 0.5f).toInt().coerceIn(0, 255),
            color shr 16 and 255,
            color shr 8 and 255,
            color and 255
        )
    }

    /**
     * mutate() keeps the tint from reaching other drawables that share this one's constant state.
     * SRC_ATOP keeps the shape and replaces the color, and the same instance is returned.
     */
    @JvmStatic
    fun tintDrawable(drawable: Drawable, tintColor: Int): Drawable {
        drawable.mutate()
        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)

        return drawable
    }

    /**
     * A fully transparent rippleColor returns the drawable as is. Otherwise it is wrapped in a
     * RippleDrawable using that color for the pressed state, with no mask.
     */
    fun createRippleDrawable(drawable: Drawable?, @ColorInt rippleColor: Int): Drawable? {
        var rippleDrawable: Drawable? = drawable
        if ((rippleColor ushr 24 and 255) != 0)
            rippleDrawable = RippleDrawable(
                ColorStateList(arrayOf(intArrayOf(
                    android.R.attr.state_pressed
                )), intArrayOf(
                    rippleColor
                )),
                drawable,
                null
            )

        return rippleDrawable
    }

}
