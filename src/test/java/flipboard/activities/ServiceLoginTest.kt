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
import flipboard.app.ComposeScreens
import flipboard.app.R
import flipboard.gui.section.CoreActionKind
import flipboard.gui.section.CoreActionsBar
import flipboard.gui.section.SectionScreenDriver.feedList
import flipboard.gui.section.SectionScreenDriver.tapInPopup
import flipboard.gui.section.SectionScreenDriver.texts
import flipboard.gui.section.SectionScreenDriver.view
import flipboard.io.SectionStorage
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.util.ReflectionHelpers
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Logging in to a linked service whose config asks for the native form (services.json: the app's
 * own service, opened by the app's showsignin link): the form's user name and password go to the
 * server, the account becomes the user with their sections and the screen ends with RESULT_OK. A
 * service that logs in on a web page has the web view load the server's login page; its form's
 * answer reaches the app's callback, which links the account (or shows the failure, or ends on cancel).
 * A service whose sign-in expired on the server has the user log in to it again, and its lists show.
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
    fun `the native login form from the app's link signs the user in with their sections`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        val screen = app.open(app.linkIntent("flipboard://showsignin?service=flipboard"))
        assertTrue(screen.toString(), screen is ServiceLoginActivity)
        val loginButton = screen.findViewById<Button>(R.id.login_button)

        screen.findViewById<EditText>(R.id.username).setText("ada")
        screen.findViewById<EditText>(R.id.password).setText("ada-reads-1")
        assertTrue(loginButton.isEnabled)
        loginButton.performClick()
        // The login runs on the client's own thread; wait for the screen to end and the sections to sync.
        val user = { FlipboardManager.instance.user }
        app.settleUntil { screen.isFinishing && user().sections.any { it.remoteId == "flipboard/topic/science" } }

        assertEquals("1001", user().uid)
        assertEquals("Ada Reader", user().getAccount("flipboard")!!.name)
        assertTrue(user().sections.map { it.remoteId }.toString(), user().sections.any { it.remoteId == "flipboard/topic/food" })
        assertEquals(setOf("1001"), app.servers.api.store.sessions)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun `the web login page's form reaches the app's callback, which links the account`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        app.signIn("ben", "ben-writes-2")
        fun open() = app.open(
            Intent(app.application, ServiceLoginActivity::class.java)
                .putExtra("service", "mastodon")
                .putExtra("service_host", "mastodon.example")
        )
        val screen = open()

        val webView = screen.findViewById<WebView>(R.id.web_view)
        val pageUrl = shadowOf(webView).lastLoadedUrl
        val page = Uri.parse(pageUrl)
        assertEquals(Uri.parse(app.servers.api.baseUrl).authority, page.authority)
        assertTrue(page.path!!.startsWith("/v1/users/services/1002"))
        assertEquals("mastodon", page.getQueryParameter("loginService"))
        assertEquals("mastodon.example", page.getQueryParameter("mastodon_host"))

        val client = shadowOf(webView).webViewClient
        // A store link in the loaded page opens the store and leaves no loading dialog over the page.
        client.onPageFinished(webView, pageUrl)
        app.settle()
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=org.example.reader"))
        app.settle()
        assertNull((screen as FragmentActivity).supportFragmentManager.findFragmentByTag("loading"))

        assertTrue(client.shouldOverrideUrlLoading(webView, submit(pageUrl, "username" to "ben", "password" to "wrong", "signin" to "1")))
        app.settle()
        assertFalse(screen.isFinishing)
        assertNull(FlipboardManager.instance.user.getAccount("mastodon"))

        assertTrue(client.shouldOverrideUrlLoading(webView, submit(pageUrl, "username" to "ben", "password" to "ben-toots-2", "signin" to "1")))
        app.settleUntil { screen.isFinishing }
        assertEquals("ben@mastodon.example", FlipboardManager.instance.user.getAccount("mastodon")!!.screenName)
        assertEquals(listOf("109002"), app.servers.api.store.serviceAccounts.filter { it.userid == "1002" }.map { it.serviceUserid })

        val cancelled = open()
        val cancelClient = shadowOf(cancelled.findViewById<WebView>(R.id.web_view)).webViewClient
        assertTrue(cancelClient.shouldOverrideUrlLoading(cancelled.findViewById(R.id.web_view), submit(pageUrl, "cancel" to "1")))
        assertTrue(cancelled.isFinishing)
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
        // Mastodon's login starts on its instance form, then its web login page; once logged in the list loads again.
        app.reloginToMastodon(feed)
        view(feed.window.decorView, "package_action_bar_overflow_button")!!.performClick()
        app.settle()
        tapInPopup(app, "Refresh")
        app.settleUntil { (0 until rows.childCount).any { "A rye loaf, step by step" in texts(rows.getChildAt(it)) } }
        assertTrue((0 until rows.childCount).any { "A rye loaf, step by step" in texts(rows.getChildAt(it)) })
    }

    /**
     * What the web view does with the login page at [pageUrl]: load it, submit its form with
     * [fields]; answers the redirect, which the web view hands to its client.
     */
    private fun submit(pageUrl: String, vararg fields: Pair<String, String>): String {
        val html = URL(pageUrl).readText()
        val action = URL(URL(pageUrl), Regex("action=\"([^\"]+)\"").find(html)!!.groupValues[1].replace("&amp;", "&"))
        val post = action.openConnection() as HttpURLConnection
        post.instanceFollowRedirects = false
        post.doOutput = true
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        post.outputStream.use { it.write(fields.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray()) }
        assertEquals(302, post.responseCode)
        return post.getHeaderField("Location")
    }

    @Test
    fun `with the default layout the feed of a service whose sign-in expired asks to log in to it again`() {
        // The app keeps the sections it has in hand for the process: an earlier test's screen of the list would hear its load.
        SectionStorage.clear()
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        app.signIn()
        app.servers.api.store.serviceAccounts.single { it.userid == "1001" && it.service == "mastodon" }.expired = true

        // The list's feed is answered with the relogin action.
        val feed = app.open(app.linkIntent("flipboard://showsection/mastodon%2Flist%2Fada-bakers")) as FragmentActivity
        app.settleUntil { feed.supportFragmentManager.findFragmentByTag("relogin") != null }
        val prompt = (feed.supportFragmentManager.findFragmentByTag("relogin") as DialogFragment).dialog as AlertDialog
        assertTrue(texts(prompt.window!!.decorView).toString(), texts(prompt.window!!.decorView).any { "expired" in it })
    }

    @Test
    fun `the lists of a service whose sign-in expired ask to log in to it again`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        app.signIn()
        app.servers.api.store.serviceAccounts.single { it.userid == "1001" && it.service == "mastodon" }.expired = true

        val lists = app.open(Intent(app.application, ServiceListActivity::class.java).putExtra("key_account_id", "mastodon")) as FragmentActivity
        app.settleUntil { lists.supportFragmentManager.findFragmentByTag("relogin") != null }
        val prompt = (lists.supportFragmentManager.findFragmentByTag("relogin") as DialogFragment).dialog as AlertDialog
        assertTrue(texts(prompt.window!!.decorView).toString(), texts(prompt.window!!.decorView).any { "expired" in it })
        // Logged in again, the screen shows the lists.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.settle()
        // The login's screens stand over the lists' screen until they end.
        val lifecycle = ReflectionHelpers.getField<ActivityController<*>>(shadowOf(lists), "controller")
        lifecycle.pause()
        app.reloginToMastodon(lists)
        lifecycle.resume()
        app.settleUntil { find(lists.window.decorView)?.adapter?.count == 2 }
        assertFalse(lists.isFinishing)
        assertEquals(2, find(lists.window.decorView)!!.adapter.count)
    }

    /**
     * Logs ada in to Mastodon again from the login that [from] started: its instance form, then its
     * web login page; each screen's result goes back to the one that started it.
     */
    private fun AppUnderTest.reloginToMastodon(from: Activity) {
        val relogin = shadowOf(from).nextStartedActivity
        assertEquals(GenericFragmentActivity::class.java.name, relogin.component!!.className)
        assertEquals(28, relogin.getIntExtra("generic_fragment_type", 0))
        val connect = open(relogin)
        ComposeScreens.tap(connect.window.decorView, "I have a Mastodon account")
        settle()
        ComposeScreens.type(connect.window.decorView, "mastodon.example")
        settle()
        ComposeScreens.tap(connect.window.decorView, "Next")
        settle()
        val login = shadowOf(connect).nextStartedActivity
        val loginPage = open(login)
        val webView = loginPage.findViewById<WebView>(R.id.web_view)
        val callback = submit(shadowOf(webView).lastLoadedUrl, "username" to "ada", "password" to "ada-toots-1", "signin" to "1")
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, callback))
        settleUntil { loginPage.isFinishing }
        shadowOf(connect).receiveResult(login, shadowOf(loginPage).resultCode, shadowOf(loginPage).resultIntent)
        settle()
        shadowOf(from).receiveResult(relogin, shadowOf(connect).resultCode, shadowOf(connect).resultIntent)
        settle()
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
