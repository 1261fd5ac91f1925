package flipboard.jira

import android.widget.AutoCompleteTextView
import android.widget.TextView
import app.R
import flipboard.app.AppUnderTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Reporting an issue: from a screen of the app the user opens the report form, finds the reporter
 * in the tracker's users, picks the area, writes summary and description and sends; the issue and
 * its attachments land in the issue tracker.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ReportIssueTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `a filed issue lands in the tracker with its attachments`() {
        val app = AppUnderTest.start(mapOf("uid" to "1001", "first_launch_done" to true)).also { app = it }
        val home = app.open(app.launcherIntent())
        ReportIssueActivity.start(home, null, null, null)
        val form = app.open(shadowOf(app.application).nextStartedActivity) as ReportIssueActivity

        val reporter = form.findViewById<AutoCompleteTextView>(R.id.report_issue_reporter_input)
        reporter.setText("quinn")
        app.settle()
        assertEquals("Quinn Tester", reporter.adapter.getItem(0))
        reporter.onItemClickListener!!.onItemClick(null, null, 0, 0L)
        form.findViewById<AutoCompleteTextView>(R.id.report_issue_area_input).onItemClickListener!!.onItemClick(null, null, 0, 0L)
        form.findViewById<TextView>(R.id.report_issue_summary).text = "Feed stops loading"
        form.findViewById<TextView>(R.id.report_issue_description).text = "The science feed shows no more items."
        form.findViewById<android.view.View>(R.id.report_issue_send).performClick()
        app.settle()

        val issue = app.servers.tracker.issues.values.single()
        assertEquals("Feed stops loading", issue.fields.get("summary").asString)
        assertEquals("acc-3", issue.fields.getAsJsonObject("reporter").get("id").asString)
        assertTrue(issue.fields.get("description").asString.startsWith("The science feed shows no more items."))
        assertTrue(issue.fields.get("description").asString.contains("[UID]: 1001"))
        assertTrue(issue.attachments.map { it.filename }.containsAll(listOf("history.json", "networkInfo.json", "logcat.txt")))
    }
}
