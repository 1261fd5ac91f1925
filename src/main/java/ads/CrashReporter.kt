package ads

import android.app.Application
import com.microsoft.appcenter.crashes.Crashes
import jf.b_2

object CrashReporter {
    @JvmStatic
    fun start(application: Application, appSecret: String) {
        // The attachment provider goes to Crashes.R before b_2.t receives the secret.
        Crashes.R(AdditionalInfoAttachmentProvider())
        b_2.t(application, appSecret, Crashes::class.java)
    }
}
