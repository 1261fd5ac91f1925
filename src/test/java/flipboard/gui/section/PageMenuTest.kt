package flipboard.gui.section

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.ListView
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import flipboard.activities.SettingsDensityActivity
import flipboard.app.AppUnderTest
import flipboard.app.R
import flipboard.gui.actionbar.FLToolbar
import flipboard.flip.FlipView
import flipboard.gui.section.SectionScreenDriver.find
import flipboard.gui.section.SectionScreenDriver.pageToolbar
import flipboard.service.FlipboardManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

/**
 * The toolbar menu of a section's flip pages (the app's default layout), signed in as ada: UNSUBSCRIBE
 * unfollows a followed section (and shows on no other; Follow, on a page of the others, keeps the reader on
 * that page), Density opens the section's density, Home goes back to the first page, and the owner deletes
 * a magazine from its cover page's menu.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PageMenuTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `unsubscribe shows on followed sections alone and unfollows, follow follows, on the server too`() {
        val app = signedIn()
        val onServer = {
            app.servers.api.store.users.getValue("1001").stateData.getAsJsonArray("tocSections").map { it.asJsonObject.get("remoteid").asString }
        }
        val technology = open(app, "flipboard/topic/technology")
        // A topic's first page has no toolbar; a section the user doesn't follow offers Follow on its pages' toolbar.
        flipView(technology).flipTo(1, false)
        app.settle()
        assertFalse(toolbar(technology).menu.findItem(R.id.menu_visible_secondary).isVisible)
        SectionScreenDriver.view(toolbar(technology), "r6")!!.performClick()
        app.settle()
        assertTrue(FlipboardManager.instance.user.sections.any { it.remoteId == "flipboard/topic/technology" })
        app.settleUntil { "flipboard/topic/technology" in onServer() }
        assertTrue(onServer().toString(), "flipboard/topic/technology" in onServer())
        // The reader stays on the page they followed from, which shows the followed state.
        assertEquals(1, flipView(technology).getCurrentPageIndex())
        assertEquals(1, (SectionScreenDriver.view(toolbar(technology), "q6") as ViewFlipper).displayedChild)

        val science = open(app, "flipboard/topic/science")
        // A topic's first page has no toolbar.
        flipView(science).flipTo(1, false)
        app.settle()
        val unsubscribe = toolbar(science).menu.findItem(R.id.menu_visible_secondary)
        assertTrue(unsubscribe.isVisible)
        toolbar(science).menu.performIdentifierAction(R.id.menu_visible_secondary, 0)
        app.settle()
        assertFalse(FlipboardManager.instance.user.sections.any { it.remoteId == "flipboard/topic/science" })
        app.settleUntil { "flipboard/topic/science" !in onServer() }
        assertFalse(onServer().toString(), "flipboard/topic/science" in onServer())
    }

    @Test
    fun `the title lists the user's sections, density opens the section's density, home goes back to the first page`() {
        val app = signedIn()
        val food = open(app, "flipboard/topic/food")
        val flipView = flipView(food)
        flipView.flipTo(1, false)
        app.settle()
        toolbar(food).getTitleView()!!.performClick()
        app.settle()
        val sections = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val titles = (0 until sections.adapter.count).map { sections.adapter.getItem(it).toString() }
        assertTrue(titles.toString(), titles.containsAll(listOf("For You", "Science", "Food", "Ben Writer")) && titles.none { "/" in it })
        ShadowDialog.getLatestDialog().dismiss()
        toolbar(food).menu.performIdentifierAction(R.id.menu_visible_density, 0)
        val densityIntent = shadowOf(app.application).nextStartedActivity
        assertEquals(SettingsDensityActivity::class.java.name, densityIntent.component!!.className)
        val density = app.open(densityIntent)
        pick(density.findViewById(R.id.density_list), "Food")
        pick((ShadowDialog.getLatestDialog() as AlertDialog).listView, "Fewer stories")
        app.settle()
        val section = FlipboardManager.instance.user.findSectionById("flipboard/topic/food")!!
        assertEquals("lowDensity", section.meta.prominenceOverrideType)
        density.finish()
        // The settings' density screen lists every section: cover stories, never opened, by the title its feed (fetched at sign-in) gave.
        val all = app.open(Intent(app.application, SettingsDensityActivity::class.java)).findViewById<ListView>(R.id.density_list)
        assertTrue((0 until all.adapter.count).any { SectionScreenDriver.texts(all.adapter.getView(it, null, all)) == listOf("For You", "Use default") })

        toolbar(food).menu.performIdentifierAction(R.id.menu_home, 0)
        app.settle()
        assertEquals(0, flipView.getCurrentPageIndex())
    }

    @Test
    fun `the owner deletes a magazine from its cover page's menu`() {
        val app = signedIn()
        val magazine = open(app, "auth%2Fflipboard%2Fmagazine%2Fm-ada-1")
        toolbar(magazine).menu.performIdentifierAction(R.id.menu_visible_magazine, 0)
        app.settle()
        pick((ShadowDialog.getLatestDialog() as AlertDialog).listView, "Delete magazine")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.settle(60)
        assertNull(app.servers.api.store.section("auth/flipboard/magazine/m-ada-1"))
    }

    /** Taps the row of [list] that shows [text]. */
    private fun pick(list: ListView, text: String) {
        val index = (0 until list.adapter.count).first { text in SectionScreenDriver.texts(list.adapter.getView(it, null, list)) }
        list.performItemClick(list.adapter.getView(index, null, list), index, list.adapter.getItemId(index))
        app!!.settle()
    }

    private fun signedIn(): AppUnderTest =
        AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it; it.signIn() }

    private fun open(app: AppUnderTest, id: String): Activity =
        app.open(app.linkIntent("flipboard://showsection/$id")).also { app.settle() }

    private fun toolbar(screen: Activity): FLToolbar = pageToolbar(screen) ?: throw AssertionError("no page toolbar")

    private fun flipView(screen: Activity): FlipView = find(screen.window.decorView)!!
}
