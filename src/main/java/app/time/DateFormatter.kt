package app.time

import android.content.Context
import android.text.format.DateUtils

/** Times and durations as the app shows and uses them. Server times and durations are in seconds. */
object DateFormatter {

    /** A duration of [seconds] in milliseconds. */
    @JvmStatic
    fun toMillis(seconds: Long): Long = seconds * DateUtils.SECOND_IN_MILLIS

    /** How long ago the server time [seconds] was ("5 minutes ago", or "5 min. ago" when [abbreviate]). */
    @JvmStatic
    fun format(seconds: Long, context: Context, abbreviate: Boolean): String =
        formatTimestamp(toMillis(seconds), context, abbreviate)

    /** How long ago the moment [millis] was ("5 minutes ago", or "5 min. ago" when [abbreviate]). */
    @JvmStatic
    fun formatTimestamp(millis: Long, context: Context, abbreviate: Boolean): String {
        val now = System.currentTimeMillis()
        val flags = if (abbreviate) DateUtils.FORMAT_ABBREV_RELATIVE else 0
        return DateUtils.getRelativeTimeSpanString(millis.coerceAtMost(now), now, DateUtils.MINUTE_IN_MILLIS, flags).toString()
    }
}
