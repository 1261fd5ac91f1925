package app.experiments

import flipboard.service.GlobalPrefs

/**
 * The A/B tests the server has put the user in, each as "test:group". They come with the user's
 * info from the server and are kept in the global preferences until the next info replaces them.
 */
object Experiments {

    private const val KEY = "ab_experiments"

    /** Replaces the user's tests with [experiments] (test name to group), as the server sent them. */
    @JvmStatic
    fun setExperiments(experiments: Map<String, Any?>?) {
        val tests = experiments.orEmpty().filterValues { it != null }.map { (test, group) -> "$test:${groupName(group!!)}" }.sorted()
        GlobalPrefs.getGlobalSharedPrefs().edit().putString(KEY, tests.joinToString(",")).apply()
    }

    /** The user's tests, as "test:group". */
    @JvmStatic
    fun getRunningExperimentsList(): List<String> =
        GlobalPrefs.getGlobalSharedPrefs().getString(KEY, null)?.split(',')?.filter { it.isNotEmpty() } ?: emptyList()

    /** The user's tests, comma-separated. */
    @JvmStatic
    fun getTestIds(): String = getRunningExperimentsList().joinToString(",")

    /** Whole numbers read from JSON come as doubles; they are written without the ".0". */
    private fun groupName(group: Any): String =
        if (group is Double && group % 1.0 == 0.0) group.toLong().toString() else group.toString()
}
