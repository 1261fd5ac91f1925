package verification

import android.content.Context
import android.view.View
import flipboard.util.Logger

/**
 * A viewability session of one ad view, run for the ad's vendor verification scripts: it is
 * started for the view, records the ad's impression once, and is finished when the ad leaves.
 */
class UsageTracker private constructor(
    val view: View,
    val scripts: List<Any>
) {
    var isImpressionRecorded = false
        private set
    var isFinished = false
        private set

    /**
     * Records the impression once per session; later calls and calls after [finish] are ignored.
     */
    fun recordImpression() {
        if (isFinished || isImpressionRecorded) return
        isImpressionRecorded = true
        log.debug("impression recorded for %s (%d verification scripts)", view, scripts.size)
    }

    fun finish() {
        if (isFinished) return
        isFinished = true
        log.debug("session finished for %s", view)
    }

    companion object {
        private val log = Logger.create("verification")

        fun create(view: View, context: Context, scripts: List<Any>): UsageTracker {
            log.debug("session started for %s in %s", view, context)
            return UsageTracker(view, scripts)
        }
    }
}
