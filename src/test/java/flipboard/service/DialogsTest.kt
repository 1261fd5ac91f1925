/*
 * Opens the settings screen through its app link and drives the dialog helpers against it. The
 * loading dialog is shown, found by its "loading" tag in the fragment manager, checked for its
 * message and dismissed by tag. The error dialog is then shown with the flag that also finishes
 * the screen, checked for its message and button text, and closed with its positive button. The
 * app is settled after each step before the fragment is looked up.
 */
package flipboard.service

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.dialog.LoadingDialog
import flipboard.activities.BaseActivity
import flipboard.app.AppUnderTest
import flipboard.app.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/**
 * The app's dialogs on a screen it shows (the settings): the loading message shown and taken
 * down by tag, and the error dialog whose button closes it and, when asked, the screen.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DialogsTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    /**
     * The helpers add their dialogs as fragments, so a lookup by tag returns null once a dialog is
     * gone; the null checks below rely on this.
     */
    private fun BaseActivity.dialog(tag: String): DialogFragment? =
        supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    @Test
    fun `loading and error dialogs show on the screen and close`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        val screen = app.open(app.linkIntent("flipboard://showsettings")) as BaseActivity

        DialogHelper.showLoadingDialog(screen)
        app.settle()
        val loading = screen.dialog("loading")!!.dialog as LoadingDialog
        assertTrue(loading.isShowing)
        assertEquals(screen.getString(R.string.loadingMessage), loading.findViewById<TextView>(R.id.loading_message).text.toString())

        DialogHelper.dismissDialogSafely(screen, "loading")
        app.settle()
        assertNull(screen.dialog("loading"))

        // The last argument, true, is what makes the button close the screen as well, which
        // isFinishing confirms below.
        DialogHelper.showErrorDialog(screen, "Sync failed", "The server could not be reached", true)
        app.settle()
        val error = screen.dialog("error")!!.dialog as AlertDialog
        assertTrue(error.isShowing)
        assertEquals("The server could not be reached", error.findViewById<TextView>(android.R.id.message)!!.text.toString())
        val button = error.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(screen.getString(R.string.errorButtonText), button.text.toString())

        button.performClick()
        app.settle()
        assertNull(screen.dialog("error"))
        assertTrue(screen.isFinishing)
    }
}
