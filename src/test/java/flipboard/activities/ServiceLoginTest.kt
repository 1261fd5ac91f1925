package flipboard.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import android.widget.Button
import android.widget.EditText
import flipboard.app.AppUnderTest
import flipboard.app.R
import flipboard.gui.section.CoreActionKind
import flipboard.gui.section.CoreActionsBar
import flipboard.gui.section.SectionScreenDriver.feedList
import flipboard.gui.section.SectionScreenDriver.tapInPopup
import flipboard.gui.section.SectionScreenDriver.texts
import flipboard.gui.section.SectionScreenDriver.view
import flipboard.service.FlipboardManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Logging in to a linked service whose config asks for the native form (services.json: the app's
 * own service): the form's user name and password go to the server, the service's account joins
 * the user and the screen ends with RESULT_OK. A service that logs in on a web page has the web
 * view load the server's login page for it. A service whose sign-in expired on the server has the
 * user log in to it again.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ServiceLoginTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `the native login form links the service account`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        val screen = app.open(
            Intent(app.application, ServiceLoginActivity::class.java)
                .putExtra("service", "flipboard")
                .putExtra("extra_usage_login_opened_from", "test")
        )
        val loginButton = screen.findViewById<Button>(R.id.login_button)

        screen.findViewById<EditText>(R.id.username).setText("ben")
        screen.findViewById<EditText>(R.id.password).setText("ben-writes-2")
        assertTrue(loginButton.isEnabled)
        loginButton.performClick()
        // The login runs on the client's own thread; wait for the screen to end.
        repeat(10) { if (!screen.isFinishing) app.settle() }

        assertEquals("Ben Writer", FlipboardManager.instance.user.getAccount("flipboard")!!.name)
        assertEquals(setOf("1002"), app.servers.api.store.sessions)
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun `a web login service loads its login page from the server`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        val screen = app.open(
            Intent(app.application, ServiceLoginActivity::class.java)
                .putExtra("service", "mastodon")
                .putExtra("service_host", "mastodon.example")
        )

        val page = Uri.parse(shadowOf(screen.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertEquals(Uri.parse(app.servers.api.baseUrl).authority, page.authority)
        assertTrue(page.path!!.startsWith("/v1/users/services/"))
        assertEquals("mastodon", page.getQueryParameter("loginService"))
        assertEquals("mastodon.example", page.getQueryParameter("mastodon_host"))
    }

    @Test
    fun `a service whose sign-in expired asks to log in to it again`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true, "pref_key_ngl_enabled" to true)).also { app = it }
        app.signIn()
        val feed = app.openMastodonList()
        // The server's sign-in to the service runs out while the user reads.
        app.servers.api.store.serviceAccounts.single { it.userid == "1001" && it.service == "mastodon" }.expired = true

        // The like of a shared post, answered with the relogin action, opens the service's login.
        val rows = feedList(feed.window.decorView)!!
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { "A rye loaf, step by step" in texts(it) }.performClick()
        app.settle()
        val detail = app.open(shadowOf(app.application).nextStartedActivity)
        (view(detail.window.decorView, "detail_core_actions_bar") as CoreActionsBar).onCoreActionClick!!(CoreActionKind.LIKE, true)
        app.settleUntil { shadowOf(detail).peekNextStartedActivity() != null }
        val login = shadowOf(detail).nextStartedActivity
        assertEquals(ServiceLoginActivity::class.java.name, login.component!!.className)
        assertEquals("mastodon", login.getStringExtra("service"))

        // The list's feed, loaded again, answers so too: the user is asked, and OK starts the login.
        view(feed.window.decorView, "package_action_bar_overflow_button")!!.performClick()
        app.settle()
        tapInPopup(app, "Refresh")
        app.settleUntil { feed.supportFragmentManager.findFragmentByTag("relogin") != null }
        val prompt = (feed.supportFragmentManager.findFragmentByTag("relogin") as DialogFragment).dialog as AlertDialog
        assertTrue(texts(prompt.window!!.decorView).toString(), texts(prompt.window!!.decorView).any { "expired" in it })
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.settle()
        // Mastodon's login starts on its instance form.
        val relogin = shadowOf(feed).nextStartedActivity
        assertEquals(GenericFragmentActivity::class.java.name, relogin.component!!.className)
        assertEquals(28, relogin.getIntExtra("generic_fragment_type", 0))
    }

    /** Opens the user's Mastodon list Bakers from the service's lists, as the accounts screen does. */
    private fun AppUnderTest.openMastodonList(): FragmentActivity {
        val lists = open(Intent(application, ServiceListActivity::class.java).putExtra("key_account_id", "mastodon"))
        val list = { find(lists.window.decorView) }
        settleUntil { list()?.adapter?.count == 2 }
        list()!!.performItemClick(list()!!.adapter.getView(1, null, list()), 1, 1)
        settle()
        return open(shadowOf(application).nextStartedActivity) as FragmentActivity
    }

    private fun find(view: View): ListView? = view as? ListView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
}
