package flipboard.gui.section

import android.content.Context
import extensions.abbreviatedCount
import flipboard.model.FeedItem
import flipboard.model.Metric
import flipboard.service.Section
import res.StringRes

/**
 * Texts for counts and name lists shown on section and magazine headers.
 */
object MetricFormatter {

    /**
     * "12K followers" for 12,345 followers.
     */
    @JvmStatic
    fun getHumanReadableFollowerCount(context: Context, followers: Long): String {
        val count = followers.coerceAtMost(Int.MAX_VALUE.toLong()).toInt().abbreviatedCount()
        return context.getString(StringRes.followers_count_format, count)
    }

    /**
     * A metric as the server formats it, with its label ("1.2K Followers"); a metric without a
     * label is taken as a follower count.
     */
    @JvmStatic
    fun format(context: Context, metric: Metric): String {
        return if (metric.displayName.isNotEmpty()) {
            "${metric.value} ${metric.displayName}"
        } else {
            context.getString(StringRes.followers_count_format, metric.value)
        }
    }

    /**
     * The first [maxNames] names joined with commas, followed by "+N" for the names left out; null
     * for no names. Five names with a maximum of 3 give "A, B, C +2".
     */
    @JvmStatic
    fun format(names: List<String>, maxNames: Int): String? {
        if (names.isEmpty()) {
            return null
        }
        val shown = names.take(maxNames).joinToString(", ")
        val more = names.size - maxNames
        return if (more > 0) "$shown +$more" else shown
    }

    /**
     * The names of the people who put a magazine together: its owner and the curator of its cover
     * item, each once.
     */
    @JvmStatic
    fun getContributorsList(section: Section, coverItem: FeedItem): List<String> {
        return listOfNotNull(section.authorName() ?: section.ownerName, coverItem.authorDisplayName).distinct()
    }
}
