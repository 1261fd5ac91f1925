package cleanup

import flipboard.util.MemoryUtil

/** App-wide cleanup when no screen of the app is left. */
object AppCleanup {
    /** With every screen gone, what can be loaded again is dropped from memory. */
    @JvmStatic
    fun onAllActivitiesDestroyed() {
        MemoryUtil.releaseMemory()
    }
}
