/*
 * Signs a user in through the account login form against the stub server and signs them out
 * through the confirm dialog, then creates an account in the same form. LoginActivity and
 * CreateAccountActivity each start that form for a result. The test reuses the captured form
 * intent for every attempt and passes the form's result back by hand. After each step it checks
 * both the app's user and the server store's sessions. The field holds the app so that stop() ends
 * it even when an assertion fails.
 */
package flipboard.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import flipboard.app.AppUnderTest
import flipboard.app.R
import flipboard.service.FlipboardManager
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

/**
 * Signing in with a user name and password against the server (the login screen hands over to the
 * account login form), and signing out after the confirm.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SignInSignOutTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `a user signs in with name and password and signs out after the confirm`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        val store = app.servers.api.store

        // Once set up, LoginActivity starts the form for a result. The captured intent then opens
        // a fresh form for each attempt.
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app.application, LoginActivity::class.java)).setup().get()
        val form = shadowOf(login).nextStartedActivityForResult
        // A wrong password keeps the form open with its error showing, and the user stays logged
        // out.
        val refused = app.signIn("ada", "wrong", form.intent)
        assertEquals(View.VISIBLE, refused.findViewById<TextView>(R.id.account_login_error).visibility)
        assertFalse(refused.isFinishing)
        assertTrue(FlipboardManager.instance.user.isLoggedOut)

        val account = app.signIn("ada", "ada-reads-1", form.intent)
        assertTrue(account.isFinishing)
        assertEquals("1001", FlipboardManager.instance.user.uid)
        assertEquals("ada", FlipboardManager.instance.user.getAccount("flipboard")!!.screenName)
        // The server now holds one session, and it belongs to uid 1001.
        assertEquals(setOf("1001"), store.sessions)
        // Robolectric does not deliver the form's result by itself. Handing LoginActivity the
        // form's code and data makes it finish with RESULT_OK.
        shadowOf(login).receiveResult(form.intent, shadowOf(account).resultCode, shadowOf(account).resultIntent)
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)

        // LogOutActivity asks before signing out, in a dialog fragment tagged "sign_out". The
        // positive button confirms.
        val logout = app.open(Intent(app.application, LogOutActivity::class.java)) as FragmentActivity
        val confirm = (logout.supportFragmentManager.findFragmentByTag("sign_out") as DialogFragment).dialog as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.settle()

        assertTrue(logout.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(logout).resultCode)
        // Signed out, the user's uid falls back to "0", and the server drops the session.
        assertEquals("0", FlipboardManager.instance.user.uid)
        assertTrue(FlipboardManager.instance.user.isLoggedOut)
        assertTrue(store.sessions.isEmpty())
    }

    @Test
    fun `an account made in the create form becomes the user, and a taken address is refused`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        val store = app.servers.api.store
        // CreateAccountActivity starts the same form for a result. Its intent is reused for both
        // creations below.
        val relay = Robolectric.buildActivity(CreateAccountActivity::class.java, Intent(app.application, CreateAccountActivity::class.java)).setup().get()
        val form = shadowOf(relay).nextStartedActivityForResult.intent
        // Each call builds a new form, fills it in and submits it. It waits until the form either
        // finishes or shows its error, so neither outcome leaves the wait hanging.
        fun create(email: String): Activity {
            val screen = Robolectric.buildActivity(AccountLoginActivity::class.java, form).setup().get()
            screen.findViewById<EditText>(R.id.account_login_email).setText(email)
            screen.findViewById<EditText>(R.id.account_login_name).setText("Fay Newcomer")
            screen.findViewById<EditText>(R.id.account_login_password).setText("fay-reads-6")
            screen.findViewById<View>(R.id.account_login_submit).performClick()
            app.settleUntil { screen.isFinishing || screen.findViewById<View>(R.id.account_login_error).visibility == View.VISIBLE }
            return screen
        }

        // The store already holds this address, so the form stays open and nobody is signed in.
        val taken = create("ada@example.com")
        assertFalse(taken.isFinishing)
        assertTrue(FlipboardManager.instance.user.isLoggedOut)

        val created = create("fay@example.com")
        assertTrue(created.isFinishing)
        // The server stored the new user. Its uid becomes the app's uid and has a session.
        val user = store.findUser("fay@example.com")!!
        assertEquals("Fay Newcomer", user.realName)
        assertEquals(user.userid, FlipboardManager.instance.user.uid)
        assertEquals("Fay Newcomer", FlipboardManager.instance.user.getAccount("flipboard")!!.name)
        assertTrue(user.userid in store.sessions)
    }
}
