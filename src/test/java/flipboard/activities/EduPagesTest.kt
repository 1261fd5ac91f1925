/*
 * Starts the full-screen education pages over the settings screen with the group magazine
 * tutorial's three pages, images and action label. It then jumps to the last page and taps that
 * action. shown finds views by id but skips any subtree under a view that isn't VISIBLE. The
 * tutorial id TUTORIAL is passed to the pages and the start call, and the test then looks for it
 * in the set of finished comms.
 */
package flipboard.activities

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import flipboard.app.AppUnderTest
import flipboard.app.R
import flipboard.model.UserCommsPage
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
 * The full-screen education pages: the group magazine tutorial's three pages in a pager; the
 * action on the last page marks the tutorial done and closes the pages.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class EduPagesTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    private fun shown(view: View, id: Int): List<View> {
        val found = ArrayList<View>()
        // A hidden view ends the search for its whole subtree, so children of a GONE or INVISIBLE
        // parent never count.
        if (view.visibility != View.VISIBLE) return found
        if (view.id == id) found += view
        if (view is ViewGroup) (0 until view.childCount).forEach { found += shown(view.getChildAt(it), id) }
        return found
    }

    @Test
    fun `the tutorial pages are shown and their action marks the tutorial done`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        val context = app.application
        val cards = listOf(
            R.string.topic_group_tutorial_card_1 to R.string.topic_group_tutorial_card_1_desc,
            R.string.topic_group_tutorial_card_2 to R.string.topic_group_tutorial_card_2_desc,
            R.string.topic_group_tutorial_card_3 to R.string.topic_group_tutorial_card_3_desc
        )
        // Each page takes the tutorial id, a title, null as its third argument, and its text.
        val pages = cards.map { (title, text) -> UserCommsPage(TUTORIAL, context.getString(title), null, context.getString(text)) }
        val images = listOf(R.drawable.topic_group_tutorial_1, R.drawable.topic_group_tutorial_2, R.drawable.topic_group_tutorial_3)
        val action = context.getString(R.string.topic_group_tutorial_subtitle)

        val settings = app.open(app.linkIntent("flipboard://showsettings"))
        // Started from the settings screen; Robolectric only records the intent, so the test opens
        // it next.
        EduFullScreenActivity.start(settings, TUTORIAL, ArrayList(pages), ArrayList(images), action, true)
        val edu = app.open(shadowOf(context).nextStartedActivity)
        assertEquals(EduFullScreenActivity::class.java, edu.javaClass)

        val pager = edu.findViewById<ViewPager2>(R.id.edu_multipage_viewpager)
        // One pager item for each of the three pages.
        assertEquals(3, pager.adapter!!.itemCount)
        val firstTitle = shown(pager, R.id.edu_full_screen_sheet_title).map { (it as TextView).text.toString() }
        assertTrue(firstTitle.toString(), context.getString(R.string.topic_group_tutorial_card_1) in firstTitle)

        // Jumps straight to index 2, the last page, without smooth scrolling.
        pager.setCurrentItem(2, false)
        app.settle()
        // Lays out the window at 1080 by 1920 before the search, so the last page's views have
        // been laid out.
        edu.window.decorView.layout(0, 0, 1080, 1920)
        // single fails unless exactly one visible action button is found.
        val last = shown(pager, R.id.edu_full_screen_sheet_action_primary).single() as TextView
        assertEquals(action, last.text.toString())
        last.performClick()
        app.settle()

        assertTrue(edu.isFinishing)
        // A missing user_comms_done set reads as empty.
        val done = GlobalPrefs.getGlobalSharedPrefs().getStringSet("user_comms_done", emptySet())!!
        assertTrue(done.toString(), TUTORIAL in done)
    }

    private companion object {
        /**
         * Used both when starting the pages and when checking the done set.
         */
        const val TUTORIAL = "launch_group_magazines"
    }
}
