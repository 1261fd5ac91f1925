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
 * handle and the magazines the server holds for them.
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
        assertTrue(shown.containsAll(listOf("Ada Reader", "@ada", "Kitchen Notes", "Reading List")))
    }
}
