package ads

import android.content.Intent
import org.robolectric.Robolectric
import flipboard.activities.BaseActivity
import flipboard.app.AppUnderTest
import flipboard.app.R
import flipboard.service.FlipboardManager
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** Deleting one of the user's magazines: gone on the server and from the user's magazines. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MagazineActionsTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `a deleted magazine leaves the server and the user's magazines`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        app.signIn()
        val screen = app.open(app.linkIntent("flipboard://showsettings")) as BaseActivity
        val user = FlipboardManager.instance.user
        val magazine = user.magazines.single { it.title == "Kitchen Notes" }

        MagazineActions.deleteMagazine(screen, magazine.magazineTarget)
        app.settle(60)

        assertNull(app.servers.api.store.section(magazine.remoteid))
        assertFalse(user.magazines.any { it.magazineTarget == magazine.magazineTarget })
    }
}
