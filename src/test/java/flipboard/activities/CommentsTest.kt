/*
 * Tests the view-based comments screen against the fake servers. openComments signs in, opens the
 * item's section by deep link, and starts CommentsActivity with the section and item ids as
 * extras. Each test then acts on plain views and AlertDialogs and checks the server's store.
 * choose and confirm go through the long-press action list and its confirmation dialog. findList
 * and findComments search view trees for the suggestion list and the comments' RecyclerView.
 */
package flipboard.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import flipboard.app.AppUnderTest
import flipboard.gui.CommentsView
import flipboard.gui.section.SectionScreenDriver.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import resources.ResIds

/**
 * The comments screen of an item in a section the user opened: a comment sent goes to the server
 * under the user with the people it mentions; a long-pressed comment is deleted, reported or its
 * author blocked on the server.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class CommentsTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    private fun openComments(app: AppUnderTest, section: String, item: String): Activity {
        app.signIn()
        app.open(app.linkIntent("flipboard://showsection/$section"))
        // The section settles before the comments screen starts.
        app.settle()
        return app.open(Intent(app.application, CommentsActivity::class.java).putExtra("sid", section).putExtra("item_id_string", item))
    }

    @Test
    fun `a comment with a person picked from the suggestions lands on the server with its mention`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        val screen = openComments(app, "flipboard/topic/science", "sci-1")

        val input = screen.findViewById<EditText>(ResIds.commentsInput)
        input.setText("What a view @be")
        // Places the cursor at the end, right after the partial mention @be.
        input.setSelection(input.length())
        app.settleUntil { shadowOf(app.application).latestPopupWindow?.isShowing == true }
        val suggestions = findList(shadowOf(app.application).latestPopupWindow.contentView)
        // The science topic's description also holds "be": only people are offered
        assertEquals(listOf("Ben Writer"), (0 until suggestions.adapter.count).map { suggestions.adapter.getItem(it) })
        // Picking the only suggestion swaps @be for @ben plus a trailing space.
        suggestions.performItemClick(null, 0, 0)
        assertEquals("What a view @ben ", input.text.toString())
        screen.findViewById<View>(ResIds.commentsSendButton).performClick()
        app.settleUntil { app.servers.api.store.comments["sa-sci-1"] != null }

        val posted = app.servers.api.store.comments["sa-sci-1"]!!.single()
        assertEquals("What a view @ben ", posted.text)
        // 1001 is the signed-in user.
        assertEquals("1001", posted.userid)
        val link = com.google.gson.JsonParser.parseString(posted.links.single()).asJsonObject
        assertEquals("1002", link.get("userid").asString)
        // "What a view " is 12 characters, so @ben starts at 12 and runs 4.
        assertEquals(12, link.get("start").asInt)
        assertEquals(4, link.get("length").asInt)
    }

    @Test
    fun `one's own comment is deleted, another's reported and its author blocked`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        val screen = openComments(app, "auth/flipboard/coverstories", "cs-1")
        val comments = findComments(screen.window.decorView)
        // Returns the first of the list's current child rows whose texts contain text, or null
        // once no such row is shown.
        fun row(text: String) = (0 until comments.childCount).map { comments.getChildAt(it) }.firstOrNull { text in texts(it) }

        // c-seed-2 is the user's own comment.
        row("How far is it from the city?")!!.performLongClick()
        choose(app, "Delete")
        confirm(app)
        assertFalse(app.servers.api.store.comments["sa-cs-1"]!!.any { it.id == "c-seed-2" })
        assertEquals(null, row("How far is it from the city?"))

        row("I visited the old one as a child.")!!.performLongClick()
        choose(app, "Report")
        confirm(app)
        // The report ties comment c-seed-1 to its author 1005 and to the reporter 1001.
        assertTrue(app.servers.api.store.reports.any { it["commentid"] == "c-seed-1" && it["fuid"] == "1005" && it["userid"] == "1001" })

        row("I visited the old one as a child.")!!.performLongClick()
        choose(app, "Block")
        confirm(app)
        assertEquals(setOf("1005"), app.servers.api.store.blocks["1001"])
        // The blocked author's comment no longer shows in the list.
        assertEquals(null, row("I visited the old one as a child."))
    }

    private fun choose(app: AppUnderTest, action: String) {
        app.settle()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // first throws if no entry's text equals action.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == action }
        list.performItemClick(null, index, 0)
        app.settle()
    }

    private fun confirm(app: AppUnderTest) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The confirmed action's server call settles here.
        app.settle(40)
    }

    /**
     * Depth-first search; casting a view that is not a ViewGroup throws, runCatching turns that
     * into null, and the search moves on. It throws if no ListView is found at all.
     */
    private fun findList(view: View): ListView =
        view as? ListView ?: (0 until (view as android.view.ViewGroup).childCount).firstNotNullOf { runCatching { findList(view.getChildAt(it)) }.getOrNull() }

    private fun findComments(view: View): androidx.recyclerview.widget.RecyclerView {
        // A CommentsView must have exactly one RecyclerView among its direct children.
        if (view is CommentsView) return (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<androidx.recyclerview.widget.RecyclerView>().single()
        // A leaf has no children, so firstNotNullOf throws there and the parent's runCatching
        // skips it.
        return (0 until ((view as? android.view.ViewGroup)?.childCount ?: 0)).firstNotNullOf { runCatching { findComments((view as android.view.ViewGroup).getChildAt(it)) }.getOrNull() }
    }
}
