package flipboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import app.di.AppComponents
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import login.FirstLaunchService

/**
 * The app's entry: once the attribution client is set up and the manager has started, a user who
 * still needs the first launch goes to its topic picker and everyone else to the home feed. The
 * launch intent's extras go along to that screen.
 */
class LaunchActivity : BaseActivity() {
    private val launchViewModel: LaunchViewModel by viewModels { AppComponents.viewModelFactory(this) }
    private var firstLaunchSettingsSubscription: Disposable? = null

    override fun getScreenName(): String = SCREEN_NAME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppComponents.activityComponent(this).injectLaunch(this)
        val navFrom = intent.getStringExtra(EXTRA_NAV_FROM) ?: NAV_FROM_LAUNCHER
        launchViewModel.setUp(this) {
            FlipboardManager.instance.runWhenReady { route(navFrom) }
        }
    }

    override fun onDestroy() {
        firstLaunchSettingsSubscription?.dispose()
        firstLaunchSettingsSubscription = null
        super.onDestroy()
    }

    private fun route(navFrom: String) {
        if (isFinishing) return
        val firstLaunch = FlipboardManager.instance.needsFirstLaunch()
        val firstLaunchSettings = FlipboardManager.instance.getTableHandler(FirstLaunchService.CONFIG_FILE)
        if (firstLaunch && !firstLaunchSettings.isReady) {
            // The topic picker shows the topics of the server's first-launch settings: fetched first.
            firstLaunchSettingsSubscription?.dispose()
            firstLaunchSettingsSubscription = firstLaunchSettings.changes.firstElement().observeOn(AndroidSchedulers.mainThread()).subscribe { route(navFrom) }
            firstLaunchSettings.refresh()
            return
        }
        val next = if (firstLaunch) {
            Intent(this, FirstLaunchCategoryPickerActivity::class.java).putExtra(EXTRA_NAV_FROM, navFrom)
        } else {
            createHomeIntent(navFrom)
        }
        intent.extras?.let { extras -> next.putExtras(extras) }
        startActivity(next)
        finish()
    }

    companion object {
        private const val SCREEN_NAME = "launch"
        const val EXTRA_NAV_FROM = "flipboard_nav_from"

        /** Where the app was opened from when the launcher (not a link or another screen) opened it. */
        const val NAV_FROM_LAUNCHER = "launcher"

        @JvmStatic
        fun createIntent(context: Context, navFrom: String): Intent =
            Intent(context, LaunchActivity::class.java).putExtra(EXTRA_NAV_FROM, navFrom)
    }
}
