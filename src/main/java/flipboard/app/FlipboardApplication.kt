package flipboard.app

import android.app.Application
import app.di.BaseApplication
import flipboard.service.FlipboardManager

/**
 * The app. The component injects it (in [BaseApplication.onCreate]) with the manager and the
 * application action; then the manager starts and the action runs.
 */
class FlipboardApplication : BaseApplication() {
    lateinit var service: FlipboardManager

    lateinit var applicationAction: (Application) -> Unit

    override fun onCreate() {
        super.onCreate()
        service.start()
        applicationAction(this)
    }
}
