/*
 * Hosts the Mastodon connect flow as a Compose screen driven by MastodonConnectViewModel. The view
 * model is created through the app component factory, and the fragment is injected in onAttach.
 * Each of the screen's five callbacks is routed to an action here: a host-based service login, the
 * sign-up page, the about page, account sign-in, or closing the screen. Every launch carries the
 * same loginSource tag, and a successful service login closes the hosting activity with an OK
 * result.
 */
package app.mastodon.connect

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import app.di.AppComponents
import com.flipboard.external.mastodon.MastodonConnectViewModel
import flipboard.activities.BaseFragment
import flipboard.activities.ServiceLoginActivity
import ads.IntentFactory
import ads.SignInHelper
import services.ServiceType
import theme.AppTheme

class MastodonConnectFragment : BaseFragment() {
    private val viewModel by viewModels<MastodonConnectViewModel>()
    private val loginSource = "service_connect_mastodon"

    /**
     * This is registered as a field initializer because result launchers must be registered before
     * the fragment is created. Any result other than OK leaves the screen open.
     */
    private val loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
        if (res.resultCode == Activity.RESULT_OK) {
            finishToRespectCompatibility()
        }
    }

    /** The fragment component makes the view model (and member-injects this fragment, with nothing). */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = AppComponents.viewModelFactory(this, super.defaultViewModelProviderFactory)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs right after super.onAttach, so injection is done before any view is built.
        AppComponents.fragmentComponent(this).injectMastodonConnect(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val composeView = ComposeView(requireContext())
        composeView.setContent {
            AppTheme {
                // The callbacks are positional, so their order must match the screen's parameters.
                // Reordering them would swap the actions.
                MastodonConnectScreen(
                    viewModel,
                    { hostname -> startServiceLogin(hostname) },
                    { openSignUpPage() },
                    { openAboutMastodonPage() },
                    { openAccountSignIn() },
                    { activity?.finish() }
                )
            }
        }
        return composeView
    }

    private fun openAccountSignIn() {
        val activity = requireActivity()
        // Sign-in is tagged with the same origin as the other launches.
        SignInHelper.startSignIn(activity, loginSource)
    }

    private fun openSignUpPage() {
        IntentFactory.openUrlFragment(
            activity,
            "acme-social.example",
            "https://acme-social.example/auth/sign_up",
            loginSource
        )
    }

    private fun startServiceLogin(host: String) {
        val loginIntent = Intent(activity, ServiceLoginActivity::class.java)
        // The extra keys are plain strings, so the receiving activity must read exactly these
        // names. The service value is the enum constant's name.
        loginIntent.putExtra("service", ServiceType.mastodon.name)
        loginIntent.putExtra("service_host", host)
        loginIntent.putExtra("extra_usage_login_opened_from", loginSource)
        // Launching through loginLauncher routes the result back to the callback registered above.
        loginLauncher.launch(loginIntent)
    }

    private fun openAboutMastodonPage() {
        IntentFactory.openUrlFragment(
            activity,
            "Acme in the Fediverse",
            "https://about.acme.example/inside-acme/acme-mastodon-federated/",
            loginSource
        )
    }

    // Closes the screen once the login has succeeded.
    private fun finishToRespectCompatibility() {
        // The result must be set before finish for the caller to receive it. If the fragment is
        // detached, both calls do nothing.
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }
}
