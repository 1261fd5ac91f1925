package flipboard.activities

import ads.IntentFactory
import android.content.Intent
import flipboard.app.AppUnderTest
import flipboard.app.R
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
 * The profile screen: a signed-out user is asked to sign in; a signed-in user sees their name,
 * handle, follower count and the magazines the server holds for them. Profile and topic feeds
 * show the follower counts the server keeps in their headers.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ProfileTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    private fun AppUnderTest.openProfile(): List<String> {
        IntentFactory.openProfile(application, "test")
        val screen = open(shadowOf(application).nextStartedActivity)
        assertEquals(ProfileActivity::class.java, screen.javaClass)
        return AppUnderTest.describe(screen)
    }

    @Test
    fun `the profile shows the signed-in user and their magazines`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        val signInPrompt = app.application.getString(R.string.login_prompt_message)
        assertTrue(app.openProfile().contains(signInPrompt))

        app.signIn()

        val shown = app.openProfile()
        assertFalse(shown.contains(signInPrompt))
        // The counts come from the server: Chloe follows Ada.
        assertTrue(shown.toString(), shown.containsAll(listOf("Ada Reader", "@ada", "Kitchen Notes", "Reading List", "1 followers")))

        // Recreated (turned, say), the screen keeps one profile, the one it restored.
        IntentFactory.openProfile(app.application, "test")
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(app.application).nextStartedActivity).setup()
        profile.recreate()
        app.settle()
        assertEquals(1, (profile.get() as ProfileActivity).supportFragmentManager.fragments.count { it is ProfileFragment })
    }

    @Test
    fun `a profile's and a topic's feed headers show the server's follower counts`() {
        val app = AppUnderTest.start(mapOf("uid" to "1001", "first_launch_done" to true, "pref_key_ngl_enabled" to true)).also { app = it }

        // Ada follows Ben.
        val profile = app.open(app.linkIntent("flipboard://showsection/flipboard%2Fuser%2F1002"))
        app.settleUntil { "1 followers" in AppUnderTest.describe(profile) }
        assertTrue(AppUnderTest.describe(profile).toString(), "1 followers" in AppUnderTest.describe(profile))
        // The bar under the header holds the other counts.
        assertTrue(AppUnderTest.describe(profile).toString(), AppUnderTest.describe(profile).containsAll(listOf("following", "flips", "magazines")))

        // Food is among Ada's and Dev's sections.
        val topic = app.open(app.linkIntent("flipboard://showsection/flipboard%2Ftopic%2Ffood"))
        app.settleUntil { "2 followers" in AppUnderTest.describe(topic) }
        assertTrue(AppUnderTest.describe(topic).toString(), "2 followers" in AppUnderTest.describe(topic))
    }
}
