/*
 * Forwards the application and secret to CrashReporter.start.
 */
package ads

import android.app.Application

object CrashReportStarter {
    @JvmStatic
    fun start(application: Application, appSecret: String) = CrashReporter.start(application, appSecret)
}
