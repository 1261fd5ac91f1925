package flipboard.util

import flipboard.app.AppUnderTest
import flipboard.gui.section.SectionScreenDriver.openTopic
import flipboard.gui.section.SectionScreenDriver.sheetTexts
import flipboard.gui.section.SectionScreenDriver.tapInSheet
import flipboard.gui.section.SectionScreenDriver.texts
import flipboard.gui.section.SectionScreenDriver.view
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** Social actions on an item: like and unlike from the item's menu reach the server; the likes link lists the liked item. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SocialActionsTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `liking an item of the feed adds the user to its likers, lists it in their likes, and unliking takes them off`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true, "pref_key_ngl_enabled" to true)).also { app = it }
        app.signIn()
        val section = openTopic(app, "science")
        val likers = { app.servers.api.store.likes["sa-sci-1"].orEmpty() }

        view(section.window.decorView, "package_item_action_bar_overflow")!!.performClick()
        app.settle()
        tapInSheet(app, "Like")
        assertEquals(setOf("1001"), likers())
        val likes = app.open(app.linkIntent("flipboard://showlikes"))
        app.settleUntil { "A telescope the size of a city block" in texts(likes.window.decorView) }
        assertTrue(texts(likes.window.decorView).toString(), "A telescope the size of a city block" in texts(likes.window.decorView))

        view(section.window.decorView, "package_item_action_bar_overflow")!!.performClick()
        app.settle()
        assertTrue(sheetTexts().toString(), "Unlike" in sheetTexts())
        tapInSheet(app, "Unlike")
        assertEquals(emptySet<String>(), likers())
    }
}
