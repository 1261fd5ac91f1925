/*
 * Opens the connect screen for a signed-in user and drives its view model directly. It checks that
 * verifyHost passes a cleaned host to its callback only when the fake API server accepts the
 * instance, and otherwise records an error in the UI state.
 */
package app.mastodon.connect

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.flipboard.external.mastodon.MastodonConnectViewModel
import flipboard.activities.GenericFragmentActivity
import flipboard.app.AppUnderTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Connecting a Mastodon account: the connect screen (generic fragment host, type 28) has the API
 * server verify the instance the user enters before the service login starts.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MastodonConnectTest {
    /**
     * The app is kept in a field so the after-test hook can stop it even when an assertion fails.
     */
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    /**
     * Each test starts its own app here before touching the view model.
     */
    private fun openConnectScreen(): MastodonConnectViewModel {
        val app = AppUnderTest.start(mapOf("uid" to SIGNED_IN_UID, "first_launch_done" to true)).also { app = it }
        val intent = GenericFragmentActivity.createIntent(app.application, "Mastodon (beta)", MASTODON_CONNECT, "test")
        val screen = app.open(intent) as FragmentActivity
        // Fails unless exactly one connect fragment is attached.
        val fragment = screen.supportFragmentManager.fragments.single { it is MastodonConnectFragment }
        // The provider is keyed to the fragment, so it returns the model already stored for that
        // fragment if one exists, rather than a new one.
        return ViewModelProvider(fragment)[MastodonConnectViewModel::class.java]
    }

    @Test
    fun `an instance the server knows is verified and handed to the service login`() {
        val viewModel = openConnectScreen()
        var verified: String? = null

        // Verification is asynchronous: the callback runs only after the server replies, which is
        // why the next step settles the app.
        viewModel.verifyHost("https://mastodon.example/") { verified = it }
        app!!.settle()

        assertEquals("mastodon.example", verified)
        assertEquals(UsageTracker.NONE, viewModel.uiState.value.error)
    }

    @Test
    fun `an instance the server can't connect is not handed on`() {
        val viewModel = openConnectScreen()
        var verified: String? = null

        // The fake server cannot connect this host, so the callback must never fire.
        viewModel.verifyHost("unknown.example") { verified = it }
        app!!.settle()

        assertNull(verified)
        // The failure shows up only in the UI state, as a network failure.
        assertEquals(UsageTracker.NETWORK_FAILURE, viewModel.uiState.value.error)
    }

    private companion object {
        const val SIGNED_IN_UID = "1001"
        const val MASTODON_CONNECT = 28
    }
}
