package app.util

import android.app.PendingIntent
import android.content.Context
import android.text.format.DateUtils
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

/**
 * The server time in seconds as a date with its year ("March 5, 2024", or "Mar 5, 2024" when
 * [abbreviate]).
 */
fun Long.formatLong(context: Context, abbreviate: Boolean): String {
    var flags = DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR
    if (abbreviate) flags = flags or DateUtils.FORMAT_ABBREV_ALL
    return DateUtils.formatDateTime(context, this * DateUtils.SECOND_IN_MILLIS, flags)
}

/** The color the theme attribute [attrResId] names, whether it holds a color or a color resource. */
@ColorInt
fun Context.getColorFromAttr(@AttrRes attrResId: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attrResId, value, true)
    return if (value.resourceId != 0) getColor(value.resourceId) else value.data
}

/** These [PendingIntent] flags with the mutability flag the platform asks for. */
fun Int.withMutability(mutable: Boolean): Int = PendingIntentUtils.addImmutableFlag(this, mutable)
