package flipboard.util

object MemoryUtil {

    /** Drops what can be loaded again (the decoded images held in memory). */
    @JvmStatic
    fun releaseMemory() {
        ImageLoader.clearMemoryCache()
    }
}
