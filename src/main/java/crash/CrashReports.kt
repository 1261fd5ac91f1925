package crash

import com.google.firebase.crashlytics.FirebaseCrashlytics
import flipboard.util.Logger

/** Reports a caught error to the crash reporter, which sends it with the next report. */
fun reportError(error: Throwable) {
    Logger.errors.logException(error)
    FirebaseCrashlytics.getInstance().recordException(error)
}

/** Reports a caught throwable with a note on what was being done. */
fun reportThrowable(throwable: Throwable, message: String) {
    Logger.errors.error("%s: %E", message, throwable)
    FirebaseCrashlytics.getInstance().log(message)
    FirebaseCrashlytics.getInstance().recordException(throwable)
}
