package services

import ads.ErrorReporter
import app.logging.CrashLogger

/** The app's error logger: an exception goes to the error reports. */
class ServiceHolder : CrashLogger {
    override fun exception(throwable: Throwable) {
        ErrorReporter.report(throwable, null)
    }
}
