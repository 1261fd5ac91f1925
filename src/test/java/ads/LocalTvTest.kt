/*
 * Drives the app under Robolectric from the TV home deep link through the local TV picker and
 * back. It checks each list's texts, the preselected row and the saved preference. The test starts
 * its own app with a user id and first launch marked done, and stop() shuts it down afterwards.
 * Each screen is read by taking the first child of its content view as a ListView.
 */
package ads

import android.view.ViewGroup
import android.widget.ListView
import flipboard.activities.FlipboardLocalTvActivity
import flipboard.activities.FlipboardTvActivity
import flipboard.app.AppUnderTest
import flipboard.service.GlobalPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Local TV: the TV home (the app's showflipboardtvhome link) lists the server's local TV lists; the
 * location screen offers them with the nearest checked, and the one the user picks is kept and
 * comes first on the TV home.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class LocalTvTest {
    private var app: AppUnderTest? = null

    /**
     * Runs after each test, so one test's app does not carry into the next.
     */
    @After
    fun stop() {
        app?.stop()
    }

    /**
     * Assumes the content root holds the ListView as its first child; the cast fails otherwise.
     */
    private fun listOf(screen: android.app.Activity): ListView =
        screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView

    private fun ListView.texts(): List<String> = (0 until adapter.count).map { adapter.getItem(it).toString() }

    @Test
    fun `the local location is chosen from the server's list and kept`() {
        val app = AppUnderTest.start(mapOf("uid" to "1001", "first_launch_done" to true)).also { app = it }
        val home = app.open(app.linkIntent("flipboard://showflipboardtvhome")) as FlipboardTvActivity
        val homeList = listOf(home)
        val choose = home.getString(flipboard.app.R.string.local_tv_title)
        assertEquals(listOf("Harbor City News", "River Town News", "Hill County News", choose), homeList.texts())

        // Position 3 is the last row, the choose-location entry after the three lists.
        homeList.performItemClick(null, 3, 0L)
        val picker = app.open(shadowOf(app.application).nextStartedActivity) as FlipboardLocalTvActivity
        val pickerList = listOf(picker)
        assertEquals(listOf("Harbor City News", "River Town News", "Hill County News"), pickerList.texts())
        // Row 1, River Town News, comes preselected.
        assertEquals(1, pickerList.checkedItemPosition)

        // Picking Hill County News closes the picker and stores that list's id.
        pickerList.performItemClick(null, 2, 0L)
        assertTrue(picker.isFinishing)
        assertEquals("thanks/local/hill-county", GlobalPrefs.getGlobalSharedPrefs().getString("flipboard_tv_local_location", null))

        val again = app.open(app.linkIntent("flipboard://showflipboardtvhome"))
        // The kept location moves to the top, and the other lists keep their order.
        assertEquals(listOf("Hill County News", "Harbor City News", "River Town News", choose), listOf(again).texts())
    }
}
