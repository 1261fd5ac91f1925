/*
 * Starts the app with uid 1001 preset instead of signing in. It then calls
 * SectionLauncher.createFromSectionId(...).open with a source screen and the usage tag "test".
 * Each call is checked through the intent it starts, taken from Robolectric's record of started
 * activities.
 */
package flipboard.gui.section

import flipboard.activities.SectionActivity
import flipboard.activities.ServiceLoginActivity
import flipboard.app.AppUnderTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Opening a section by its id: its feed screen shows the server's items; a section of a service
 * the user has no account for opens that service's login instead.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class OpenSectionTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `a section id opens its feed and a service section without an account opens the login`() {
        val app = AppUnderTest.start(mapOf("uid" to "1001", "first_launch_done" to true)).also { app = it }

        val home = app.open(app.launcherIntent())

        SectionLauncher.createFromSectionId("flipboard/topic/science").open(home, "test")
        // The launcher only starts an intent; app.open brings up the started SectionActivity so
        // that its feed can be read.
        val feed = app.open(shadowOf(app.application).nextStartedActivity)
        assertEquals(SectionActivity::class.java, feed.javaClass)
        assertTrue(AppUnderTest.describe(feed).contains("A telescope the size of a city block"))

        // This user has no account for the mastodon service, so the intent started is the login.
        // It carries the service id and the tag that was passed to open.
        SectionLauncher.createFromSectionId("mastodon").open(feed, "test")
        val login = shadowOf(app.application).nextStartedActivity
        assertEquals(ServiceLoginActivity::class.java.name, login.component!!.className)
        assertEquals("mastodon", login.getStringExtra("service"))
        assertEquals("test", login.getStringExtra("extra_usage_login_opened_from"))
    }
}
