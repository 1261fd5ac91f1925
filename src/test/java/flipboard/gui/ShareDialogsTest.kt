package flipboard.gui

import flipboard.model.ConfigService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ShareDialogsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val service = ConfigService().apply { id = "mastodon"; name = "Mastodon" }

    @Test
    fun messagesNameTheService() {
        assertEquals("This could not be liked on Mastodon.", ShareDialogs.likeErrorMessage(context, service, true))
        assertEquals("The like could not be removed on Mastodon.", ShareDialogs.likeErrorMessage(context, service, false))
        assertEquals("Sign in to Mastodon to do this.", ShareDialogs.loginToShareMessage(context, service))
    }
}
