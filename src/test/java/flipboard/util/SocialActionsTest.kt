/*
 * Both tests sign in with the NGL pref on and open the science topic. They then act on the item
 * whose action bar view is found first on the screen, and check it against the stub API's like
 * store for sa-sci-1. The first test goes through the overflow sheet and the likes link. The
 * second presses the row's own buttons and checks the liked icon, the share bottom sheet and the
 * flip dialog fragment. Views are found by resource entry name through SectionScreenDriver.
 */
package flipboard.util

import com.flipboard.bottomsheet.BottomSheetLayout
import flipboard.app.AppUnderTest
import flipboard.app.R
import flip.create.dialog.CreateFlipDialog
import androidx.fragment.app.FragmentActivity
import flipboard.gui.section.SectionScreenDriver.texts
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

/**
 * Social actions on an item: like and unlike from the item's menu reach the server; the likes link
 * lists the liked item; the like, share and flip buttons of a feed row like the item, open the share
 * sheet and open the flip composer.
 */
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
        // A lambda, so each call reads the store afresh; an item nobody likes reads as an empty
        // set.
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
        // After the like, the sheet is expected to offer Unlike in place of Like, which shows the
        // app took in the like before it is undone.
        assertTrue(sheetTexts().toString(), "Unlike" in sheetTexts())
        tapInSheet(app, "Unlike")
        assertEquals(emptySet<String>(), likers())
    }

    @Test
    fun `the like, share and flip buttons of a feed row do what they say`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true, "pref_key_ngl_enabled" to true)).also { app = it }
        app.signIn()
        val section = openTopic(app, "science")
        // The like button's parent is kept as the row, so the share and flip buttons are looked
        // for next to that like button and not anywhere on the screen.
        val row = view(section.window.decorView, "package_item_action_bar_like")!!.parent as android.view.View

        view(row, "package_item_action_bar_like")!!.performClick()
        app.settle()
        assertEquals(setOf("1001"), app.servers.api.store.likes["sa-sci-1"].orEmpty())
        val likeIcon = (view(row, "package_item_action_bar_like") as android.widget.ImageView).drawable
        // The icon is compared by the drawable resource that Robolectric records it was created
        // from, which shows the button switched to its liked state.
        assertEquals(res.Drawables.ic_liked, org.robolectric.Shadows.shadowOf(likeIcon).createdFromResId)

        view(row, "package_item_action_bar_share")!!.performClick()
        app.settle()
        // The share sheet is looked for on the section's window, not in the row, and it is
        // dismissed before the flip button is pressed.
        val sheet = view(section.window.decorView, "bottom_sheet") as BottomSheetLayout
        assertTrue(sheet.isSheetShowing())
        assertTrue(texts(sheet).toString(), section.getString(R.string.share_sheet_title) in texts(sheet))
        sheet.dismissSheet()
        app.settle()

        view(row, "package_item_action_bar_flip")!!.performClick()
        app.settle()
        // The flip composer is found by its tag on the section's support fragment manager.
        val composer = (section as FragmentActivity).supportFragmentManager.findFragmentByTag("FlipDialog")
        assertTrue(composer.toString(), composer is CreateFlipDialog)
    }
}
