/*
 * Opens GenericFragmentActivity through its createIntent for three type numbers in one app run and
 * checks which fragment sits in the fragment container: type 2 gives AccountsFragment with screen
 * name "accounts", 18 gives NameEntryFragment, and 99 gives none. The app field holds the started
 * app so that stop() ends it after each test, even when an assertion fails.
 */
package flipboard.activities

import account.AccountsFragment
import androidx.fragment.app.FragmentActivity
import flipboard.app.AppUnderTest
import flipboard.app.R
import flipboard.gui.NameEntryFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import res.ResIds

/** The generic fragment host shows the fragment its type names, and nothing for an unknown type. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class GenericFragmentHostTest {
    /**
     * Stays null if start throws, and then stop() does nothing.
     */
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    /**
     * The cast gives access to supportFragmentManager, which each check reads.
     */
    private fun AppUnderTest.host(type: Int): FragmentActivity =
        open(GenericFragmentActivity.createIntent(application, "Host", type, "test")) as FragmentActivity

    @Test
    fun `each type shows its fragment`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }

        val accounts = app.host(2)
        assertEquals("accounts", (accounts as GenericFragmentActivity).screenName)
        assertTrue(accounts.supportFragmentManager.findFragmentById(ResIds.FRAGMENT_CONTAINER) is AccountsFragment)
        // Checks the fragment's content as the screen describes it, beyond the fragment's class.
        assertTrue(AppUnderTest.describe(accounts).contains(accounts.getString(R.string.sign_in)))

        val nameEntry = app.host(18)
        assertTrue(nameEntry.supportFragmentManager.findFragmentById(ResIds.FRAGMENT_CONTAINER) is NameEntryFragment)

        // The activity still opens for a type it does not map, but it puts no fragment in the
        // container.
        val unknown = app.host(99)
        assertEquals(null, unknown.supportFragmentManager.findFragmentById(ResIds.FRAGMENT_CONTAINER))
    }
}
