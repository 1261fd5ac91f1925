@file:JvmName("Drawing")

package toolkit

import android.graphics.ColorFilter
import android.graphics.drawable.Drawable
import app.util.ColorUtils

/** This drawable, tinted [color] (a mutated copy, so drawables sharing its state keep theirs). */
fun Drawable.tintDrawable(color: Int): Drawable = ColorUtils.tintDrawable(this, color)

/** A filter that paints everything in this color, keeping the alpha. */
fun Int.getColorFilter(): ColorFilter = ColorUtils.getColorFilter(this)

/** This text as a menu item's title: starting with a capital letter. */
fun CharSequence.toMenuTitle(): String = toString().replaceFirstChar { it.titlecase() }
