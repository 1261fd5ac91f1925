package flipboard.gui

import flipboard.app.AppUnderTest
import flipboard.app.ComposeScreens
import flipboard.gui.section.SectionScreenDriver.feedList
import flipboard.gui.section.SectionScreenDriver.texts
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

/** The magazine info: with its setting on, a tap on a magazine's header shows the magazine's info. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MagazineInfoTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `a tap on the magazine's header shows its info with the setting on`() {
        val app = AppUnderTest.start(
            mapOf("first_launch_done" to true, "pref_key_ngl_enabled" to true, "pref_key_enable_venetia_magazine_info_sheet" to true)
        ).also { app = it }
        app.signIn()
        val screen = app.open(app.linkIntent("flipboard://showsection/auth/flipboard/magazine/m-eve-1?feedType=magazine&title=Night%20Sky"))
        app.settle()

        val list = feedList(screen.window.decorView)!!
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        val header = rows.firstOrNull { "What to look for this month." in texts(it) && "Night Sky" in texts(it) } ?: throw AssertionError(rows.map { texts(it) }.toString())
        header.performClick()
        app.settle()

        val info = ComposeScreens.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(info.toString(), "NIGHT SKY" in info && "CONTRIBUTORS" in info)
    }
}
