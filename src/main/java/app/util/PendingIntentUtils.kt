/*
 * Adds the mutability flag that a PendingIntent needs on the running Android version.
 */
package app.util

import android.app.PendingIntent
import android.os.Build

object PendingIntentUtils {

    val lock = Any()

    /**
     * Mutable requests get FLAG_MUTABLE only on API 31+, and immutable ones get FLAG_IMMUTABLE
     * from API 23. Any other case passes the flags through unchanged.
     */
    @JvmStatic
    fun addImmutableFlag(flags: Int, mutable: Boolean) =
        if (mutable && Build.VERSION.SDK_INT >= 31) {
            flags or PendingIntent.FLAG_MUTABLE
        } else if (!mutable && Build.VERSION.SDK_INT >= 23) {
            flags or PendingIntent.FLAG_IMMUTABLE
        } else flags

}
