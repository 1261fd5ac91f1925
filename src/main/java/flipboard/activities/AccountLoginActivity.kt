/*
 * One form switches between sign-in and account creation. The activity reads its mode and prefill
 * data from intent extras, checks input in submit and hands the server call to
 * AccountLoginViewModel. It renders that model's LiveData state, and Done sets the result and
 * finishes. On success the view model calls installUser, which builds a UserSession2 from the
 * reply, makes it the current user and emits an account event. The companion's launchers all build
 * their intent through createIntent, so the extra keys stay in one place.
 */
package flipboard.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.flipboard.branch.BranchSdk
import flipboard.app.R
import flipboard.model.UserInfo
import flipboard.service.FlipboardManager
import flipboard.service.UserSession2
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import login.FirstLaunchService
import login.LoginResult

/**
 * Signs in to the app's own account with a user name (or email) and password, or creates a new
 * account, against the server. The screen ends with RESULT_OK once the account is the current
 * user; callers get a [LoginResult] through [startLogin].
 */
class AccountLoginActivity : BaseActivity() {

    /**
     * Comes from ViewModelProvider in onCreate, so the same instance, with its running request and
     * state, outlives a configuration change.
     */
    private lateinit var viewModel: AccountLoginViewModel
    private lateinit var titleView: TextView
    private lateinit var emailInput: EditText
    private lateinit var nameInput: EditText
    private lateinit var passwordInput: EditText
    private lateinit var submitButton: Button
    private lateinit var switchView: TextView
    private lateinit var errorView: TextView
    private lateinit var progressBar: ProgressBar

    /** True while the form creates a new account, false while it signs in. */
    private var signUpMode = false

    /**
     * First launch wins over briefing when both extras are set.
     */
    override fun getScreenName(): String = when {
        intent.getBooleanExtra(EXTRA_FROM_FIRST_LAUNCH, false) -> "login_firstlaunch"
        intent.getBooleanExtra(EXTRA_FROM_BRIEFING, false) -> "login_briefing"
        else -> "login"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_login)
        titleView = findViewById<TextView>(R.id.account_login_title)
        emailInput = findViewById<EditText>(R.id.account_login_email)
        nameInput = findViewById<EditText>(R.id.account_login_name)
        passwordInput = findViewById<EditText>(R.id.account_login_password)
        submitButton = findViewById<Button>(R.id.account_login_submit)
        switchView = findViewById<TextView>(R.id.account_login_switch)
        errorView = findViewById<TextView>(R.id.account_login_error)
        progressBar = findViewById<ProgressBar>(R.id.account_login_progress)

        // With no extras the screen is sign-in only: loginOnly defaults to true, so the switch is
        // hidden and signUpMode starts false.
        val loginOnly = intent.getBooleanExtra(EXTRA_LOGIN_ONLY, true)
        val noLogin = intent.getBooleanExtra(EXTRA_NO_LOGIN, false)
        // A restored mode wins over the intent, so rotating keeps the form the user switched to.
        // Otherwise the screen starts on sign-up exactly when loginOnly is false; launchSignUp
        // passes loginOnly false and noLogin true, which gives sign-up with no switch.
        signUpMode = savedInstanceState?.getBoolean(STATE_SIGN_UP) ?: !loginOnly
        // Only a screen offering both forms can switch between them.
        switchView.visibility = if (loginOnly || noLogin) View.GONE else View.VISIBLE
        switchView.setOnClickListener {
            signUpMode = !signUpMode
            applyMode()
        }
        // Runs once before any click, so the title, button, hint and name field match the starting
        // mode.
        applyMode()

        // Prefill happens only on first creation; after a restore the fields keep what the user
        // typed.
        if (savedInstanceState == null && intent.getBooleanExtra(EXTRA_PREFILL_ACCOUNT, false)) {
            // A pending account fills in the address it was started with.
            appManager.user.getAccountById("flipboard")?.email?.let { emailInput.setText(it) }
        }
        val linkEmail = intent.getStringExtra(EXTRA_EMAIL)
        // Applied after the pending-account address, so a login-link address wins when both are
        // present.
        if (savedInstanceState == null && linkEmail != null) {
            emailInput.setText(linkEmail)
        }

        submitButton.setOnClickListener { submit() }

        viewModel = ViewModelProvider(this, app.di.AppComponents.viewModelFactory(this))[AccountLoginViewModel::class.java]
        // LiveData hands the current state to a new observer. After recreation, Working shows the
        // progress bar again, and a Done set while the activity was away finishes the new one.
        viewModel.state.observe(this) { state -> render(state) }

        val token = intent.getStringExtra(EXTRA_TOKEN)
        // Only on first creation, so a rotation does not send the link token a second time.
        if (savedInstanceState == null && token != null) {
            viewModel.signInWithLink(linkEmail, token)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate so the restored screen keeps the current form.
        outState.putBoolean(STATE_SIGN_UP, signUpMode)
    }

    private fun applyMode() {
        titleView.setText(if (signUpMode) R.string.account_login_create else R.string.sign_in)
        submitButton.setText(if (signUpMode) R.string.account_login_create else R.string.sign_in)
        emailInput.setHint(if (signUpMode) R.string.account_login_email else R.string.username)
        nameInput.visibility = if (signUpMode) View.VISIBLE else View.GONE
        switchView.setText(if (signUpMode) R.string.account_login_switch_to_sign_in else R.string.account_login_switch_to_sign_up)
        // An error shown for one form is cleared when switching to the other.
        errorView.visibility = View.GONE
    }

    private fun submit() {
        val email = emailInput.text.toString().trim()
        val password = passwordInput.text.toString()
        val name = nameInput.text.toString().trim()
        // The password is not trimmed, so its spaces count, and a name is needed only for a new
        // account. For example, sign-in with " a@b " and a one-space password passes as "a@b" with
        // that space.
        if (email.isEmpty() || password.isEmpty() || (signUpMode && name.isEmpty())) {
            showError(getString(R.string.account_login_fields_required))
            return
        }
        if (signUpMode) {
            viewModel.signUp(email, name, password)
        } else {
            // Only sign-in takes the forget flag that startLogin put in the intent.
            viewModel.signIn(email, password, intent.getBooleanExtra(EXTRA_FORGET_CURRENT_ACCOUNT, false))
        }
    }

    private fun render(state: AccountLoginViewModel.State) {
        // The progress bar and disabled button follow Working only; Idle, Done and Failed all
        // clear them.
        val working = state is AccountLoginViewModel.State.Working
        progressBar.visibility = if (working) View.VISIBLE else View.GONE
        submitButton.isEnabled = !working
        // A blank server message, or a transport error with a null message, falls back to the
        // generic login-failed text.
        when (state) {
            is AccountLoginViewModel.State.Done -> {
                // The flag tells the caller whether an existing account signed in (true) or a new
                // one was created (false); startLogin reads it back into LoginResult.
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_EXISTING_ACCOUNT, state.existingAccount))
                finish()
            }
            is AccountLoginViewModel.State.Failed ->
                showError(state.message?.takeIf { it.isNotBlank() } ?: getString(R.string.login_failed_message))
            else -> Unit
        }
    }

    private fun showError(message: String) {
        errorView.text = message
        errorView.visibility = View.VISIBLE
    }

    /**
     * Runs the server calls of the screen, so an answer that arrives during a configuration change
     * is not lost. A successful answer makes its account the current user.
     */
    class AccountLoginViewModel(val branch: BranchSdk) : ViewModel() {
        /**
         * Done carries which flow succeeded for the activity's result; Failed carries the server's
         * message, null for a transport error.
         */
        sealed class State {
            object Idle : State()
            object Working : State()
            class Done(val existingAccount: Boolean) : State()
            class Failed(val message: String?) : State()
        }

        /**
         * Starts Idle, so the first render shows no progress and no error.
         */
        val state = MutableLiveData<State>(State.Idle)
        /**
         * The one call in flight; send disposes it first, so only the latest request can change
         * state.
         */
        private var request: Disposable? = null

        /**
         * Sign-in and link sign-in pass true and sign-up passes false; send gives this flag to
         * installUser and to Done.
         */
        fun signIn(username: String, password: String, forgetCurrentAccount: Boolean) =
            send(FlipboardManager.instance.flapClient.api.login(username, password, forgetCurrentAccount), true)

        fun signUp(email: String, name: String, password: String) =
            send(FlipboardManager.instance.flapClient.api.connectAccount(email, name, password, null, "flipboard", null), false)

        fun signInWithLink(email: String?, token: String) =
            send(FlipboardManager.instance.flapClient.api.loginWithMagicLink(email, token), true)

        private fun send(call: Observable<UserInfo>, existingAccount: Boolean) {
            // Cancelling the earlier call keeps its stale answer from overwriting the new
            // request's state.
            request?.dispose()
            state.value = State.Working
            // Answers come back on the main thread because state.value may only be set there.
            request = call
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ reply ->
                    if (reply.success) {
                        // The user is installed before Done is posted, so the new user is already
                        // current when the screen finishes.
                        installUser(reply.get(), existingAccount)
                        state.value = State.Done(existingAccount)
                    } else {
                        state.value = State.Failed(reply.errormessage)
                    }
                }, { state.value = State.Failed(null) })
        }

        /**
         * Disposing drops a pending answer once the activity is gone for good, so that answer
         * neither installs a user nor sets state.
         */
        override fun onCleared() {
            request?.dispose()
        }
    }

    companion object {
        private const val EXTRA_NAV_FROM = "extra_nav_from"
        private const val EXTRA_LOGIN_ORIGIN = "extra_login_origin"
        private const val EXTRA_LOGIN_ONLY = "extra_login_only"
        private const val EXTRA_FROM_FIRST_LAUNCH = "extra_from_first_launch"
        private const val EXTRA_FROM_BRIEFING = "extra_initialized_from_briefing"
        private const val EXTRA_NO_LOGIN = "extra_no_login"
        private const val EXTRA_PREFILL_ACCOUNT = "extra_prefill_account"
        private const val EXTRA_FORGET_CURRENT_ACCOUNT = "extra_forget_current_account"
        private const val EXTRA_EMAIL = "extra_email"
        private const val EXTRA_TOKEN = "extra_token"
        private const val EXTRA_EXISTING_ACCOUNT = "extra_existing_account"
        private const val STATE_SIGN_UP = "state_sign_up"
        /**
         * The default request code for startLogin; callers may pass their own.
         */
        private const val REQUEST_CODE_LOGIN = 9946

        /**
         * Makes the signed-in account the current user, with its services and magazines, and
         * tells the views that follow account events.
         */
        @JvmStatic
        fun installUser(info: UserInfo, existingAccount: Boolean) {
            val manager = FlipboardManager.instance
            // The numeric user id becomes the session's id string.
            val session = UserSession2(info.userid.toString())
            session.updateAccounts(info.myServices)
            // A reply without magazines skips this step.
            info.magazines?.let { session.setMagazines(it) }
            // The session is made current before fetchMagazines and loadUserData run on it.
            manager.setUser(session)
            // The session loads its stored magazines on an io thread, which may end after the ones
            // above were set; fetching them (and those the user contributes to) settles the lists.
            session.fetchMagazines()
            manager.loadUserData(session)
            // SIGNED_IN or ACCOUNT_CREATED follows the existingAccount flag that send passed in.
            FirstLaunchService.eventBus.emit(
                FirstLaunchService.AccountEvent(
                    if (existingAccount) FirstLaunchService.AccountEvent.Type.SIGNED_IN
                    else FirstLaunchService.AccountEvent.Type.ACCOUNT_CREATED
                )
            )
        }

        /**
         * Opens the login screen and reports how it ended to [onResult].
         *
         * @param loginOnly only the sign-in form; otherwise the screen opens on account creation
         * and can switch to sign-in
         * @param noLogin only the account-creation form
         * @param prefillAccount fills the form with the address of the user's pending account
         * @param forgetCurrentAccount the server drops the account this device used before
         */
        @JvmStatic
        @JvmOverloads
        fun startLogin(
            activity: BaseActivity,
            navFrom: String?,
            loginOrigin: LoginOrigin? = null,
            loginOnly: Boolean = true,
            fromFirstLaunch: Boolean = false,
            fromBriefing: Boolean = false,
            noLogin: Boolean = false,
            prefillAccount: Boolean = false,
            forgetCurrentAccount: Boolean = false,
            requestCode: Int = REQUEST_CODE_LOGIN,
            onResult: (LoginResult) -> Unit
        ) {
            // These two extras are startLogin's own; createIntent, which the other launchers
            // share, does not add them.
            val intent = createIntent(activity, navFrom, loginOrigin, loginOnly, fromFirstLaunch, fromBriefing, noLogin)
                .putExtra(EXTRA_PREFILL_ACCOUNT, prefillAccount)
                .putExtra(EXTRA_FORGET_CURRENT_ACCOUNT, forgetCurrentAccount)
            // With no data intent, as when the user backs out without a result being set, the
            // result reads as not an existing account, with the given result code.
            activity.launchForResult(intent, requestCode, { _, resultCode, data ->
                onResult(LoginResult(resultCode, data?.getBooleanExtra(EXTRA_EXISTING_ACCOUNT, false) ?: false))
            }, null)
        }

        /** Opens the screen on account creation, for a caller that wants no result back. */
        @JvmStatic
        fun launchSignUp(context: Context, fromFirstLaunch: Boolean, fromBriefing: Boolean, navFrom: String?, loginOrigin: LoginOrigin?) {
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen.
            context.startActivity(
                createIntent(context, navFrom, loginOrigin, false, fromFirstLaunch, fromBriefing, true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }

        /** Signs in with the address and token of a login link. */
        @JvmStatic
        fun launchWithCredentials(context: Context, email: String?, token: String?) {
            // loginOnly true gives the sign-in form, and onCreate sends the token as soon as the
            // activity is first created.
            context.startActivity(
                createIntent(context, "login_link", null, true, false, false, false)
                    .putExtra(EXTRA_EMAIL, email)
                    .putExtra(EXTRA_TOKEN, token)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }

        /**
         * Every launcher goes through here, so each intent carries these same six extras.
         */
        private fun createIntent(
            context: Context, navFrom: String?, loginOrigin: LoginOrigin?, loginOnly: Boolean,
            fromFirstLaunch: Boolean, fromBriefing: Boolean, noLogin: Boolean
        ): Intent = Intent(context, AccountLoginActivity::class.java)
            .putExtra(EXTRA_NAV_FROM, navFrom)
            .putExtra(EXTRA_LOGIN_ORIGIN, loginOrigin)
            .putExtra(EXTRA_LOGIN_ONLY, loginOnly)
            .putExtra(EXTRA_FROM_FIRST_LAUNCH, fromFirstLaunch)
            .putExtra(EXTRA_FROM_BRIEFING, fromBriefing)
            .putExtra(EXTRA_NO_LOGIN, noLogin)
    }
}
