/*
 * Counts started activities and other holders to tell whether the app is visible. A Started event
 * goes out when the count leaves zero, and a Stopped event when it returns to zero.
 * onActivityStarted and onActivityStopped pair up per activity. acquire adds a count without an
 * activity, and scheduleStopCheck releases one later through stopIfIdle. All events go through one
 * shared subject exposed by observeEvents.
 */
package app.util

import android.app.Activity
import io.reactivex.rxjava3.core.Observable

/**
 * Singleton used for monitoring whether this application is currently in the foreground, that
 * is visible to the user.
 */
object ForegroundTracker {

    private var activeCount = 0
    private val events = rx.Subject<ForegroundEvent>()

    /**
     * Release side of acquire; its Stopped event carries no activity.
     */
    private fun stopIfIdle() {
        if (--activeCount == 0) {
            emitStopped(null)
        }
    }

    private fun emitStopped(activity: Activity?) =
        events.emit(ForegroundEvent.Stopped(activity))

    private fun emitStarted(activity: Activity?) =
        events.emit(ForegroundEvent.Started(activity))

    /**
     * Returns true only for the start that takes the count from zero; the increment runs after
     * that check in both branches.
     */
    fun onActivityStarted(activity: Activity): Boolean =
        if (activeCount == 0) {
            emitStarted(activity)
            true
        } else {
            false
        }.also {
            ++activeCount
        }

    /**
     * Returns true when this stop brings the count back to zero.
     */
    @Synchronized
    fun onActivityStopped(activity: Activity): Boolean =
        if (--activeCount == 0) {
            emitStopped(activity)
            true
        } else {
            false
        }

    fun scheduleStopCheck() =
        DisplayUtils.postDelayed(300, ::stopIfIdle)

    fun acquire() {
        if (activeCount == 0) {
            emitStarted(null)
        }
        ++activeCount
    }

    fun observeEvents(): Observable<ForegroundEvent> = events.events()

    /**
     * `true` if this app is currently in the foreground; `false` otherwise.
     */
    val isActive get() = activeCount != 0

    sealed class ForegroundEvent(val activity: Activity?) {
        class Stopped(activity: Activity?) : ForegroundEvent(activity)
        class Started(activity: Activity?) : ForegroundEvent(activity)
    }

}
