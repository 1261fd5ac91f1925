package flipboard.activities

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import flipboard.app.AppUnderTest
import flipboard.gui.section.SectionScreenDriver.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/**
 * A service's lists: on the accounts screen a service not connected is connected by its own rule
 * (Mastodon: the instance form), a connected one with lists shows them from the server, and a list
 * opens its feed.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ServiceListTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    /** Taps the row of [list] showing [text]; returns the screen it opens. */
    private fun AppUnderTest.tapRow(list: ListView, text: String): Activity {
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == text }
        list.performItemClick(list.adapter.getView(index, null, list), index, list.adapter.getItemId(index))
        settle()
        return open(shadowOf(application).nextStartedActivity)
    }

    /** The list the screen shows. */
    private fun listView(screen: Activity): ListView {
        fun find(view: View): ListView? = view as? ListView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(screen.window.decorView)!!
    }

    @Test
    fun `a connected service shows its lists and a list opens its feed`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true, "pref_key_ngl_enabled" to true)).also { app = it }
        val accounts = { app.open(GenericFragmentActivity.createIntent(app.application, "Accounts", 2, "test")) }

        val connect = app.tapRow(listView(accounts()), "Connect Mastodon")
        assertEquals(28, connect.intent.getIntExtra("generic_fragment_type", 0))

        app.signIn()
        val lists = app.tapRow(listView(accounts()), "Mastodon: connected")
        assertEquals(ServiceListActivity::class.java, lists.javaClass)
        app.settleUntil { listView(lists).adapter?.count == 2 }
        assertEquals(listOf("Astronomers", "Bakers"), texts(listView(lists)))

        val feed = app.tapRow(listView(lists), "Astronomers")
        app.settleUntil { "Sky Watcher" in texts(feed.window.decorView) }
        assertTrue(texts(feed.window.decorView).toString(), texts(feed.window.decorView).containsAll(listOf("Sky Watcher", "Lens Crafter")))
    }
}
