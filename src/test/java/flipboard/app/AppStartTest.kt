package flipboard.app

import android.view.View
import flipboard.activities.FirstLaunchCategoryPickerActivity
import flipboard.activities.LaunchActivity
import flipboard.gui.board.HomeCarouselActivity
import flipboard.service.FlipboardManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** The app's start: the application from the manifest, its component, the manager, the launcher. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppStartTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `a new user starts in the first launch topic picker`() {
        val app = AppUnderTest.start().also { app = it }

        // The component injected the application with the started manager.
        assertSame(FlipboardManager.instance, app.application.service)
        assertEquals("0", FlipboardManager.instance.user.uid)

        val launcher = app.application.packageManager.resolveActivity(app.launcherIntent(), 0)!!
        assertEquals(LaunchActivity::class.java.name, launcher.activityInfo.name)

        val screen = app.open(app.launcherIntent())
        assertEquals(FirstLaunchCategoryPickerActivity::class.java, screen.javaClass)
        assertTrue(!screen.isFinishing)
    }

    @Test
    fun `a signed-in user starts in the home feed with their sections synced from the server`() {
        // Signed in before: the device knows the user's id, its database holds none of their sections.
        val app = AppUnderTest.start(mapOf("uid" to "1001", "first_launch_done" to true)).also { app = it }
        app.settleUntil { FlipboardManager.instance.user.sections.size > 1 }

        val onServer = app.servers.api.store.users.getValue("1001").stateData.getAsJsonArray("tocSections")
            .map { it.asJsonObject.get("remoteid").asString }
        val ids = FlipboardManager.instance.user.sections.map { it.remoteId }
        assertTrue(ids.toString(), ids.containsAll(onServer))
        val screen = app.open(app.launcherIntent())
        assertEquals(HomeCarouselActivity::class.java, screen.javaClass)
        // The app's title in the home's top bar stands clear of the back arrow at the bar's start.
        fun left(id: Int) = IntArray(2).also { screen.findViewById<View>(id).getLocationInWindow(it) }[0]
        val back = screen.findViewById<View>(R.id.package_action_bar_back_button)
        assertTrue(left(R.id.flipboard_button_text) >= left(R.id.package_action_bar_back_button) + back.width)
    }
}
