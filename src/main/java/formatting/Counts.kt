package formatting

import android.content.Context
import java.text.NumberFormat

/** A count as a short number and its magnitude: 12345 is 12.3 with the suffix "K". */
data class CompactCount(val value: Double, val suffix: String)

/** The count in thousands ("K"), millions ("M") or billions ("B") from 1000 on, one decimal at most. */
fun compactCount(count: Long): CompactCount {
    val magnitudes = listOf(1_000_000_000L to "B", 1_000_000L to "M", 1_000L to "K")
    for ((size, suffix) in magnitudes) {
        if (count >= size || count <= -size) {
            // Rounded down to one decimal, so 1999 shows as 1.9K and never as 2K
            val value = (count * 10 / size) / 10.0
            return CompactCount(value, suffix)
        }
    }
    return CompactCount(count.toDouble(), "")
}

/**
 * The count written in the context's locale ("12.3K", or "12,3K" in German), with a space before
 * the suffix when spaced.
 */
fun formatCount(count: CompactCount, context: Context, spaced: Boolean): String {
    val locale = context.resources.configuration.locales[0]
    val format = NumberFormat.getNumberInstance(locale).apply { maximumFractionDigits = 1 }
    val number = format.format(count.value)
    return when {
        count.suffix.isEmpty() -> number
        spaced -> "$number ${count.suffix}"
        else -> number + count.suffix
    }
}
