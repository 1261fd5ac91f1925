package app.logging

import ads.ErrorReporter

/** Hands errors of libraries (such as the deep-link SDK) to the app's crash reporter. */
class CrashLogger {
    fun exception(throwable: Throwable) {
        ErrorReporter.report(throwable)
    }
}
