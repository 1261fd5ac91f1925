package ads

import android.os.SystemClock

/**
 * Follows whether a page is on screen and tells its [listener] when a visible stretch starts and
 * when it ends, with how long it lasted. Repeated reports of the same state change nothing.
 */
class PageVisibilityHelper(private val listener: PageVisibilityListener) {

    interface PageVisibilityListener {
        fun onVisibilityStarted() {}
        fun onVisibilityEnded(timeMs: Long) {}
    }

    private var visibleSince = -1L

    val isVisible: Boolean
        get() = visibleSince >= 0

    fun setPageVisible(visible: Boolean) {
        if (visible == isVisible) return
        if (visible) {
            visibleSince = SystemClock.elapsedRealtime()
            listener.onVisibilityStarted()
        } else {
            val shownFor = SystemClock.elapsedRealtime() - visibleSince
            visibleSince = -1L
            listener.onVisibilityEnded(shownFor)
        }
    }
}
