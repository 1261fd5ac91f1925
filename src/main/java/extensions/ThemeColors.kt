/*
 * Turns a theme color attribute into a color int, following references to color resources.
 */
package extensions

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat

/** The color the context's theme sets for [attrResId]. */
fun resolveColor(context: Context, @AttrRes attrResId: Int): Int {
    val value = TypedValue()
    context.theme.resolveAttribute(attrResId, value, true)
    // A reference is looked up as a color resource; an inline color comes back as its raw data.
    return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
}
