package flipboard.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import flipboard.app.AppUnderTest
import flipboard.app.R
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
 * view load the server's login page for it.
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
}
