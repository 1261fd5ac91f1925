/*
 * Drives an item's comments through the running app and its fake servers, then checks the results
 * in the server's store and in the Compose text of the sheet. Most tests go through
 * openItemComments, which signs in, opens the cover stories and then builds the detail screen.
 * Each test then taps labelled nodes or calls view models, and waits with settleUntil on a
 * condition over the store or the sheet before asserting. The sheet is found through its
 * commentary fragment tag and read from its dialog's window, and buttonsOf and write reach into
 * that window for a row's buttons and the reply field. The app field is shared with stop, which
 * shuts down whatever app the test started.
 */
package com.flipboard.commentary

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.inspector.WindowInspector
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import ads.IntentFactory
import flipboard.activities.CommentsActivity
import flipboard.activities.DetailActivity
import flipboard.app.AppUnderTest
import flipboard.app.ComposeScreens
import flipboard.util.SocialActions
import androidx.lifecycle.ViewModelProvider
import com.flipboard.flip_compose.viewmodel.CreateFlipViewModel
import flip.create.dialog.CreateFlipDialog
import flipboard.gui.section.SectionScreenDriver.feedList
import flipboard.gui.section.SectionScreenDriver.row
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * An item's comments opened from its detail screen: in the commentary sheet (a reply posted there
 * lands under its comment; a comment the server takes for hurtful only when the user confirms), or
 * in the comments screen with the legacy setting on. Like on the detail screen; the likes and flips
 * of a status, from a long press on its Like or Flip.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class CommentarySheetTest {
    /**
     * Set as soon as a test starts its app, so stop can shut it down even when a later step fails;
     * stays null if a test never starts one.
     */
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        // Does nothing when the test ended before starting an app.
        app?.stop()
    }

    /**
     * Signs in (then runs [signedIn]), opens the cover stories and the item's detail screen asked
     * to show its comments.
     */
    private fun openItemComments(prefs: Map<String, Any>, item: String, comments: Boolean = true, signedIn: () -> Unit = {}): Activity {
        // The caller's prefs are added after first_launch_done, so a key of the same name from the
        // caller replaces it.
        val app = AppUnderTest.start(mapOf("first_launch_done" to true) + prefs).also { app = it }
        app.signIn()
        // Runs after sign-in and before any screen opens, so a change it makes, such as muting an
        // author, is in place before the comments load.
        signedIn()
        // The detail intent below names this same section id as the item's section.
        app.open(app.linkIntent("flipboard://showsection/auth/flipboard/coverstories"))
        // With comments false the detail screen is opened without asking for the comments, which
        // the Like test doesn't need.
        val intent = IntentFactory.createDetailIntentWithOptions(app.application, item, "auth/flipboard/coverstories", "test", comments, null)
        // The screen is returned only after a settle, so its first loads have run before the
        // caller looks at it.
        return Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get().also { app.settle() }
    }

    @Test
    fun `Like on the detail screen likes the item on the server and a second tap takes it back, Flip opens the composer`() {
        // Opened with comments false, so no comments are requested for this screen.
        val screen = openItemComments(emptyMap(), "cs-1", comments = false)
        val app = app!!
        // Read afresh on each call, and empty when the item has no likes yet.
        val likes = { app.servers.api.store.likes["sa-cs-1"].orEmpty() }
        ComposeScreens.tap(screen.window.decorView, "Like")
        // 1001 is the id the signed-in user posts as; the test waits for it to enter the item's
        // like set.
        app.settleUntil { "1001" in likes() }
        assertTrue(likes().toString(), "1001" in likes())
        ComposeScreens.tap(screen.window.decorView, "Like")
        app.settleUntil { "1001" !in likes() }
        // After the second tap only the seeded likes of 1002 and 1005 remain, so the second tap
        // removed the user's like and left the others.
        assertEquals(setOf("1002", "1005"), likes())

        // Flip hands the item's link to the share screen, which opens the composer on it.
        ComposeScreens.tap(screen.window.decorView, "Flip")
        app.settle()
        // Robolectric only records the started share intent, so the test opens it by hand.
        val share = app.open(shadowOf(app.application).nextStartedActivity) as FragmentActivity
        app.settle()
        // The fragment list serves as the failure message.
        assertTrue(share.supportFragmentManager.fragments.toString(), share.supportFragmentManager.fragments.any { it is CreateFlipDialog })
    }

    @Test
    fun `a long press on a status's Like lists who liked it, on its Flip the magazines it was flipped into, one just flipped too`() {
        // Started directly, with ads turned off, because this status is reached from a home feed
        // row rather than from a detail link.
        val app = AppUnderTest.start(mapOf("first_launch_done" to true, "pref_key_enable_ads" to false)).also { app = it }
        app.signIn()
        val feed = app.open(app.launcherIntent())
        // The row is looked up in the list nested inside the first child of the feed's outer list;
        // clicking it starts the status screen.
        row(app, feed, "Chloe Traveller", list = feedList(feedList(feed.window.decorView)!!.getChildAt(0))!!)!!.performClick()
        app.settle()
        val status = app.open(shadowOf(app.application).nextStartedActivity) as FragmentActivity
        app.settleUntil { "Chloe Traveller" in ComposeScreens.texts(status.window.decorView) }
        // sheet throws while no commentary fragment exists, and runCatching turns that into false,
        // so settleUntil keeps waiting instead of failing.
        fun sheetShows(vararg texts: String) = app.settleUntil { runCatching { ComposeScreens.texts(sheet(status)).containsAll(texts.toList()) }.getOrDefault(false) }

        // A long press on Like opens the sheet that lists the likers.
        ComposeScreens.tap(status.window.decorView, "Like", long = true)
        sheetShows("2 likes", "Ben Writer", "@ben", "Eve Astronomer", "@eve")
        assertTrue(ComposeScreens.texts(sheet(status)).toString(), ComposeScreens.texts(sheet(status)).containsAll(listOf("2 likes", "Ben Writer", "Eve Astronomer")))
        // Eve's id is 1005, and tapping her starts a screen whose extras carry her user path.
        ComposeScreens.tap(sheet(status), "Eve Astronomer")
        app.settle()
        assertTrue("flipboard/user/1005" in shadowOf(app.application).nextStartedActivity.extras.toString())
        (status.supportFragmentManager.findFragmentByTag("commentary") as CommentaryComposeBottomSheet).dismissNow()

        // A plain tap on Flip opens the composer as a CreateFlipDialog on the status screen.
        ComposeScreens.tap(status.window.decorView, "Flip")
        app.settle()
        val composer = status.supportFragmentManager.fragments.filterIsInstance<CreateFlipDialog>().single()
        // The flip is sent through the composer's view model with one magazine target, skipping
        // the picker UI.
        ViewModelProvider(composer)[CreateFlipViewModel::class.java].shareFlip(null, emptyList(), listOf("auth/flipboard/magazine/m-ada-1"), emptyList()) {}
        // A count of two means the new flip was stored alongside the one already there.
        app.settleUntil { app.servers.api.store.flips("sa-cs-5").size == 2 }
        // Dismissed before the next step, so the long press goes to the status screen's Flip
        // button.
        composer.dismissNow()
        ComposeScreens.tap(status.window.decorView, "Flip", long = true)
        sheetShows("2 flips", "Night Sky", "Kitchen Notes")
        val texts = ComposeScreens.texts(sheet(status))
        // Each magazine is listed with its flipper, including the magazine the user just flipped
        // into.
        assertTrue(texts.toString(), texts.containsAll(listOf("2 flips", "Night Sky", "Flipped by Eve Astronomer", "Kitchen Notes", "Flipped by Ada Reader")))
    }

    /**
     * Throws while no fragment is tagged commentary, which callers inside runCatching read as "not
     * shown yet".
     */
    private fun sheet(screen: Activity): View {
        val fragment = (screen as FragmentActivity).supportFragmentManager.findFragmentByTag("commentary") as CommentaryComposeBottomSheet
        // The sheet is a dialog, so its content is in the dialog's window, not in the activity's.
        return fragment.requireDialog().window!!.decorView
    }

    @Test
    fun `the item's comments open in the sheet and a reply posted there lands under its comment`() {
        val screen = openItemComments(emptyMap(), "cs-1")
        val app = app!!
        val thread = listOf("2 comments", "I visited the old one as a child.", "How far is it from the city?")
        // The thread is the count line plus both seeded comments.
        app.settleUntil { runCatching { ComposeScreens.texts(sheet(screen)).containsAll(thread) }.getOrDefault(false) }
        val texts = ComposeScreens.texts(sheet(screen))
        assertTrue(texts.toString(), texts.containsAll(thread))
        // The first comment must come before the reply; a missing first comment gives an index of
        // -1 and fails the range.
        assertTrue(texts.indexOf("I visited the old one as a child.") in 0 until texts.indexOf("How far is it from the city?"))

        // The first button of Eve's row is its reply; invoking it points the reply bar at that
        // comment.
        buttonsOf(sheet(screen), "Eve Astronomer").first()()
        app.settle()
        write(app, sheet(screen), "Not far at all")

        // The posted reply is the newest entry in the item's comment list.
        val posted = app.servers.api.store.comments["sa-cs-1"]!!.last()
        assertEquals("Not far at all", posted.text)
        // c-seed-1 is Eve's comment, so the reply is stored under it.
        assertEquals("c-seed-1", posted.parent)
        // The count went from 2 comments to 3.
        assertTrue("3 comments" in ComposeScreens.texts(sheet(screen)))
    }

    @Test
    fun `a comment taken for hurtful is posted only once the user confirms the warning`() {
        val screen = openItemComments(emptyMap(), "cs-2")
        val app = app!!
        app.settleUntil { runCatching { "Adding the lentil one to my list." in ComposeScreens.texts(sheet(screen)) }.getOrDefault(false) }

        // The store still holds only the seeded c-seed-3 after posting, so the comment was held
        // back while the warning shows.
        write(app, sheet(screen), "What a stupid list")
        assertEquals(listOf("c-seed-3"), app.servers.api.store.comments["sa-cs-2"]!!.map { it.id })
        // The warning is the latest dialog, read through its own window.
        val warning = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue("This comment may be hurtful to others." in ComposeScreens.texts(warning))
        ComposeScreens.tap(warning, "Post anyway")
        app.settle(40)

        assertEquals("What a stupid list", app.servers.api.store.comments["sa-cs-2"]!!.last().text)
    }

    @Test
    fun `a comment's menu opens from its button and deletes, reports or blocks`() {
        // The menu's pop-up asks for a frame on every frame (Compose polls its place on screen), which
        // Robolectric's choreographer runs at once unless paused: frames then come as the clock moves.
        ShadowChoreographer.setPaused(true)
        // With frames paused, each posted frame becomes due 16 ms of clock later.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        val screen = openItemComments(emptyMap(), "cs-1")
        val app = app!!
        app.settleUntil { runCatching { "How far is it from the city?" in ComposeScreens.texts(sheet(screen)) }.getOrDefault(false) }
        val store = app.servers.api.store
        fun runFromMenu(author: String, entry: String) {
            // The last button of a row is its menu; the reply button comes first.
            buttonsOf(sheet(screen), author).last()()
            app.settle()
            // The menu opens in its own window, the newest in the global window list.
            ComposeScreens.tap(WindowInspector.getGlobalWindowViews().last(), entry)
            app.settle()
            // The confirmation's button says the same.
            ComposeScreens.tap(WindowInspector.getGlobalWindowViews().last(), entry)
            app.settle(40)
        }

        // Ada Reader is the signed-in user, so Delete removes her own comment and only c-seed-1 is
        // left.
        runFromMenu("Ada Reader", "Delete")
        assertEquals(listOf("c-seed-1"), store.comments["sa-cs-1"]!!.map { it.id })
        runFromMenu("Eve Astronomer", "Report")
        // The single report names Eve's comment.
        assertEquals("c-seed-1", store.reports.single()["commentid"])
        runFromMenu("Eve Astronomer", "Block")
        // Blocks are stored per blocker: user 1001 now blocks 1005.
        assertEquals(setOf("1005"), store.blocks["1001"])
    }

    @Test
    fun `comments of muted authors are left out of the sheet`() {
        // Eve is muted in the signedIn hook, before the detail screen loads its comments.
        val screen = openItemComments(emptyMap(), "cs-1") { SocialActions.muteAuthor("eve", "1005", "Eve Astronomer") }
        // Waits on Ada's comment, which still shows, because Eve's comment should never appear.
        app!!.settleUntil { runCatching { "How far is it from the city?" in ComposeScreens.texts(sheet(screen)) }.getOrDefault(false) }
        val texts = ComposeScreens.texts(sheet(screen))
        assertTrue(texts.toString(), "How far is it from the city?" in texts)
        assertFalse("I visited the old one as a child." in texts)
    }

    @Test
    fun `with the legacy comments setting the item's comments open in the comments screen`() {
        val screen = openItemComments(mapOf("pref_key_use_legacy_comments_sheet" to true), "cs-1")
        // With the legacy preference, no commentary fragment is added.
        assertEquals(null, (screen as FragmentActivity).supportFragmentManager.findFragmentByTag("commentary"))
        // The comments screen is started instead of the sheet.
        assertEquals(CommentsActivity::class.java.name, shadowOf(app!!.application).nextStartedActivity.component!!.className)
    }

    /** Types [text] into the sheet's reply field and taps its post button. */
    private fun write(app: AppUnderTest, sheet: View, text: String) {
        // A depth-first search for the first AppCompatEditText in the sheet's views, null when
        // there is none.
        fun field(view: View): AppCompatEditText? = view as? AppCompatEditText
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { field(group.getChildAt(it)) } }
        // The reply bar comes in once the sheet stands expanded.
        app.settleUntil { field(sheet) != null }
        // Sets the text directly rather than typing it.
        field(sheet)!!.setText(text)
        app.settle()
        // The post button answers to the label Share.
        ComposeScreens.tap(sheet, "Share")
        app.settle(40)
    }

    /** The buttons of the comment row of [author]: reply first, the menu's last. */
    private fun buttonsOf(sheet: View, author: String): List<() -> Unit> {
        // Gathers the unmerged semantics root of every RootForTest view in the tree, so each text
        // and button is its own node.
        fun nodes(view: View): List<SemanticsNode> = (if (view is RootForTest) listOf(view.semanticsOwner.unmergedRootSemanticsNode) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { nodes(group.getChildAt(it)) } } ?: emptyList())
        // Flattens a node and all its descendants, parent first.
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        // first throws if no node's text equals author exactly.
        val name = nodes(sheet).flatMap { all(it) }.first { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == author } }
        // Climbs from the name's parent up to the nearest ancestor that contains any button, which
        // is taken as the comment's row.
        var row: SemanticsNode? = name.parent
        while (row != null) {
            val buttons = all(row).filter { it.config.getOrNull(SemanticsProperties.Role) == Role.Button }
            // Each button becomes a lambda that calls its OnClick action, in tree order.
            if (buttons.isNotEmpty()) return buttons.map { button -> button.config[SemanticsActions.OnClick].action!!.let { action -> { action() } } }
            row = row.parent
        }
        // Reached only when no ancestor up to the root holds a button.
        throw AssertionError("no buttons for $author")
    }
}
