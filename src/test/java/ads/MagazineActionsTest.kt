/*
 * Drives the app through a signed-in owner's magazine screen, opened by link, and checks that the
 * screen treats them as owner and that deleting from the overflow menu works. It opens the menu,
 * taps the delete entry in the popup and confirms the dialog. It then looks for the magazine both
 * in the fake API server's store and in the user's magazine list.
 */
package ads

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import flipboard.app.AppUnderTest
import flipboard.gui.section.SectionScreenDriver.popupTexts
import flipboard.gui.section.SectionScreenDriver.tapInPopup
import flipboard.gui.section.SectionScreenDriver.view
import flipboard.service.FlipboardManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

/**
 * The owner's magazine: its screen knows it as theirs from the feed, and the magazine deleted from
 * the screen's menu, once confirmed, leaves the server and the user's magazines.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MagazineActionsTest {
    /**
     * Nullable so that the after-test hook stops only an app that actually started.
     */
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `the owner deletes their magazine from its screen's menu`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true, "pref_key_ngl_enabled" to true)).also { app = it }
        app.signIn()
        // The link carries the section id percent-encoded; it is the same id the assertions look
        // up after deletion.
        val screen = app.open(app.linkIntent("flipboard://showsection/auth%2Fflipboard%2Fmagazine%2Fm-ada-2"))
        app.settle()
        val root = screen.window.decorView
        // The compose button shows only because the screen recognised the signed-in user as the
        // magazine's owner.
        assertEquals(View.VISIBLE, view(root, "package_action_bar_flip_compose_button")?.visibility)

        view(root, "package_action_bar_overflow_button")!!.performClick()
        app.settle()
        // The message argument prints the popup's actual entries when the check fails.
        assertTrue(popupTexts(app).toString(), popupTexts(app).containsAll(listOf("Edit magazine", "Delete magazine")))
        tapInPopup(app, "Delete magazine")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // This uses a larger settle argument than the other steps, giving the confirmed deletion
        // time to reach both the server and the user's list.
        app.settle(60)

        assertNull(app.servers.api.store.section("auth/flipboard/magazine/m-ada-2"))
        // A null magazine list counts as empty, so it also passes as "gone".
        assertFalse(FlipboardManager.instance.user.magazines.orEmpty().any { it.magazineTarget == "m-ada-2" })
    }
}
