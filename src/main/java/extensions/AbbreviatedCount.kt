package extensions

import java.util.Locale

/**
 * A count in at most a few characters: 999 stays "999", 1,234 becomes "1.2K", 12,345 "12K" and
 * 3,400,000 "3.4M". Zero and negative counts are written as they are.
 */
fun Int.abbreviatedCount(): String {
    val units = arrayOf("K", "M", "B")
    if (this < 1000) {
        return toString()
    }
    var value = this.toDouble()
    var unit = -1
    while (value >= 1000 && unit < units.size - 1) {
        value /= 1000
        unit++
    }
    // One decimal below 10 (1.2K), none from 10 on (12K); a trailing ".0" is dropped.
    val text = if (value < 10) String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10) else Math.floor(value).toLong().toString()
    return text.removeSuffix(".0") + units[unit]
}
