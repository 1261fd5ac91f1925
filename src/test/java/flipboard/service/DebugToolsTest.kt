/*
 * Two tests drive the debug tools through the app under test. The first opens the JSON explorer on
 * the user's cover-stories section, taps the first item row and follows the started activity to
 * the item's JSON view. The second shows the base-URL override dialog three times. The first time
 * the neutral button resets the override to the default. The second time the last list entry opens
 * a custom URL dialog that takes the stub API server's URL. The third time that URL, now listed
 * second, is picked and confirmed. A counter in the change callback tracks how often the override
 * changed.
 */
package flipboard.service

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import flipboard.activities.JsonExplorerActivity
import flipboard.app.AppUnderTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import res.ResIds

/**
 * Debug tools: the JSON explorer lists a section's items as the server sent them and shows an
 * item's JSON; the API base-URL picker resets the override to the default and takes a custom URL.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DebugToolsTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    /**
     * Re-read after each action, since picking the last entry and confirming a custom URL open
     * further dialogs.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Reads rows through the adapter's items rather than the laid-out views, so rows off screen
     * count too.
     */
    private fun ListView.texts(): List<String> = (0 until adapter.count).map { adapter.getItem(it).toString() }

    @Test
    fun `the JSON explorer shows a section's items and an item's JSON`() {
        val app = AppUnderTest.start(mapOf("uid" to "1001", "first_launch_done" to true)).also { app = it }
        app.open(app.launcherIntent())
        val forYou = FlipboardManager.instance.user.sections.first { it.isCoverStories() }
        val intent = Intent(app.application, JsonExplorerActivity::class.java)
            .putExtra("sectionId", forYou.sectionId)
            .putExtra("displayType", JsonExplorerActivity.DisplayType.SECTION)
        val explorer = app.open(intent)
        app.settle()
        val list = explorer.findViewById<ListView>(ResIds.LIST_VIEW)
        // The whole description of the screen is the assertion message, so a failure shows what
        // was actually listed.
        assertTrue(AppUnderTest.describe(explorer).toString(), AppUnderTest.describe(explorer).contains("A telescope the size of a city block"))

        // Row 0 is the "Section JSON" button.
        list.performItemClick(null, 1, 0L)
        // The tap starts a new activity rather than changing the list; it is taken from the
        // explorer's shadow and opened here.
        val itemJson = app.open(shadowOf(explorer).nextStartedActivity)
        app.settle()
        val jsonView = itemJson.findViewById<TextView>(ResIds.TEXT_VIEW)
        val json = jsonView.text.toString()
        assertTrue(json, json.contains("\"title\"") && json.contains("A telescope the size of a city block"))
        assertTrue(jsonView.isShown)
    }

    @Test
    fun `the base-URL picker resets the override and takes a custom URL`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        val home = app.open(app.launcherIntent())
        val stubUrl = app.servers.api.baseUrl
        var changes = 0

        FlapBaseUrlOverride.showOverrideDialog(home) { changes++ }
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        app.settle(1)
        assertEquals("https://fbprod.flipboard.com", FlapBaseUrlOverride.getBaseUrl())
        assertEquals(1, changes)

        FlapBaseUrlOverride.showOverrideDialog(home) { changes++ }
        val picker = latestDialog()
        // Count minus one picks the last entry, which opens the dialog for typing a custom URL.
        picker.listView.performItemClick(null, picker.listView.count - 1, 0L)
        app.settle(1)
        val custom = latestDialog()
        custom.findViewById<EditText>(flipboard.app.R.id.url_text)!!.setText(stubUrl)
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.settle(1)

        val again = latestDialog()
        assertEquals(stubUrl, again.listView.texts()[1])
        again.listView.performItemClick(null, 1, 0L)
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.settle(1)
        assertEquals(stubUrl, FlapBaseUrlOverride.getBaseUrl())
        assertEquals(2, changes)
    }
}
