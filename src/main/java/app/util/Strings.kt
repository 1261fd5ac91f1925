package app.util

import java.util.Locale

/** String formatting that does not depend on the device's language (numbers keep a '.' decimal point). */
object Strings {

    /** [format] filled with [args], formatted in [Locale.US]. */
    @JvmStatic
    fun format(format: String, vararg args: Any?): String = String.format(Locale.US, format, *args)
}
