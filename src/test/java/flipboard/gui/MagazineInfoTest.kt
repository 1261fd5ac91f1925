package flipboard.gui

import androidx.fragment.app.FragmentActivity
import com.flipboard.bottomsheet.BottomSheetLayout
import flipboard.app.AppUnderTest
import flipboard.app.ComposeScreens
import flipboard.gui.section.SectionScreenDriver.feedList
import flipboard.gui.section.SectionScreenDriver.texts
import flipboard.gui.section.SectionScreenDriver.view
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

/**
 * The magazine info: with its setting on, a tap on a magazine's header shows the magazine's info,
 * its owner, contributors and description; the owner's invite and share act, and a magazine the user doesn't follow offers Follow.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MagazineInfoTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `a tap on the owner's magazine header shows its info, whose invite and share act`() {
        val app = AppUnderTest.start(
            mapOf("first_launch_done" to true, "pref_key_ngl_enabled" to true, "pref_key_enable_venetia_magazine_info_sheet" to true)
        ).also { app = it }
        app.signIn()
        val screen = app.open(app.linkIntent("flipboard://showsection/auth/flipboard/magazine/m-ada-1?feedType=magazine&title=Kitchen%20Notes"))
        app.settle()

        tapHeader(app, screen, "Kitchen Notes", "Things to cook this winter.")

        val infoSheet = ShadowDialog.getLatestDialog()
        val sheet = infoSheet.window!!.decorView
        val info = ComposeScreens.texts(sheet)
        assertTrue(info.toString(), "KITCHEN NOTES" in info && info.any { "Ada Reader" in it } && "Things to cook this winter." in info)

        // The owner sees the magazine's contributor (Dev, in the stub data), as the server lists them.
        app.settleUntil { "Dev Gardener" in ComposeScreens.texts(sheet) }
        assertTrue(ComposeScreens.texts(sheet).toString(), "Dev Gardener" in ComposeScreens.texts(sheet))

        // The invite shows its loading dialog until the link is made (here the link service makes none).
        val shown = ShadowDialog.getShownDialogs().size
        ComposeScreens.tap(sheet, "Invite")
        app.settle()
        assertTrue(ShadowDialog.getShownDialogs().size > shown)
        assertNull((screen as FragmentActivity).supportFragmentManager.findFragmentByTag("loading"))

        ComposeScreens.tap(sheet, "Share magazine")
        app.settle()
        assertFalse(infoSheet.isShowing)
        assertTrue((view(screen.window.decorView, "bottom_sheet") as BottomSheetLayout).isSheetShowing())

        // A magazine the user has opened but doesn't follow offers Follow.
        val nightSky = app.open(app.linkIntent("flipboard://showsection/auth/flipboard/magazine/m-eve-1?feedType=magazine&title=Night%20Sky"))
        app.settle()
        tapHeader(app, nightSky, "Night Sky", "What to look for this month.")
        val offered = ComposeScreens.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(offered.toString(), "FOLLOW" in offered)
    }

    private fun tapHeader(app: AppUnderTest, screen: android.app.Activity, title: String, description: String) {
        val list = feedList(screen.window.decorView)!!
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        val header = rows.firstOrNull { title in texts(it) && description in texts(it) } ?: throw AssertionError(rows.map { texts(it) }.toString())
        header.performClick()
        app.settle()
    }
}
