package ads

import android.app.Application
import com.microsoft.appcenter.crashes.Crashes
import com.microsoft.appcenter.AppCenter

object CrashReporter {
    @JvmStatic
    fun start(application: Application, appSecret: String) {
        // The attachment provider goes to Crashes.setListener before AppCenter.start receives the secret.
        Crashes.setListener(AdditionalInfoAttachmentProvider())
        AppCenter.start(application, appSecret, Crashes::class.java)
    }
}
