package ads

import crash.reportError
import crash.reportThrowable

/**
 * Reports caught errors that should not happen to the crash reporter, which sends them with the
 * next report. [message] says what was being done or what data was involved.
 */
object ErrorReporter {

    @JvmStatic
    @JvmOverloads
    fun report(throwable: Throwable, message: String? = null) {
        if (message == null) reportError(throwable) else reportThrowable(throwable, message)
    }
}

/** Usage and network errors of the usage manager go to the crash reporter with the usage data they concern. */
fun logToServer(error: Throwable, info: Map<String, Any?>) {
    ErrorReporter.report(error, if (info.isEmpty()) null else info.toString())
}
