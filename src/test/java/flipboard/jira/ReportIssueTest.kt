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
 * its attachments, each under its own name, land in the issue tracker. (The form's screenshot
 * preview needs Robolectric's native graphics, which tests don't use.)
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
        val files = issue.attachments.associate { it.filename to String(it.content) }
        assertTrue(files.keys.containsAll(listOf("history.json", "networkInfo.json")))
        // Each attachment under its own name: the running experiments, the log, the user's sections,
        // the config and the requests the app's clients made.
        assertTrue(files["experiments.txt"]!!, files["experiments.txt"]!!.trim().startsWith("["))
        assertTrue(files["logcat.txt"]!!, !files["logcat.txt"]!!.trim().startsWith("{") && !files["logcat.txt"]!!.trim().startsWith("["))
        assertTrue(files["favorites.json"]!!, files["favorites.json"]!!.contains("auth/flipboard/coverstories"))
        assertTrue(files["config.json"]!!, files["config.json"]!!.trim().startsWith("{"))
        assertTrue(files["apiRequests.json"]!!, files["apiRequests.json"]!!.contains(app.servers.api.baseUrl))
    }
}
