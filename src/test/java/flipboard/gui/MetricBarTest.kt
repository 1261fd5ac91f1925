/*
 * Drives a MetricBar directly, without starting the app. Each test gives it metrics through
 * setMetrics, along with a predicate saying which types may be selected, then sets counts, the
 * selection or a tap listener. It reads the results back from the cells by index: each cell is a
 * ViewGroup whose first child shows the count and whose second shows the label, in the order the
 * metrics were given.
 */
package flipboard.gui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.model.Metric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MetricBarTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets a fresh, empty bar.
     */
    private val bar = MetricBar(RuntimeEnvironment.getApplication())

    private fun cell(index: Int) = bar.getChildAt(index) as ViewGroup

    @Test
    fun localCountsAreGroupedByTheLocale() {
        // Set before setCount, because the count's grouping follows the default locale: under US,
        // 12345 is shown as 12,345.
        Locale.setDefault(Locale.US)
        bar.setMetrics(listOf(Metric("articles", "", 0, "Articles")), { false })
        bar.setCount("articles", 12345)
        assertEquals("12,345", (cell(0).getChildAt(0) as TextView).text.toString())
        assertEquals("Articles", (cell(0).getChildAt(1) as TextView).text.toString())
    }

    @Test
    fun aZeroCountHidesItsCellOnlyWhenAsked() {
        bar.setMetrics(listOf(Metric("videos"), Metric("articles")), { false })
        // Only the call with the third argument set to true hides a zero count, so "articles"
        // stays visible at 0.
        bar.setCount("videos", 0, true)
        bar.setCount("articles", 0)
        assertEquals(View.GONE, cell(0).visibility)
        assertEquals(View.VISIBLE, cell(1).visibility)
    }

    @Test
    fun onlySelectableMetricsCanBeSelected() {
        bar.setMetrics(listOf(Metric("articles"), Metric("magazineCount"))) { it == "magazineCount" }
        bar.selectedMetric = "articles"
        assertNull(bar.selectedMetric)
        bar.selectedMetric = "magazineCount"
        assertEquals("magazineCount", bar.selectedMetric)
    }

    @Test
    fun aTapReportsTheMetricType() {
        var tapped: String? = null
        bar.setMetrics(listOf(Metric("follower"))) { false }
        bar.setOnMetricClickListener { tapped = it }
        cell(0).performClick()
        assertEquals("follower", tapped)
    }
}
