/*
 * Passes any Throwable to the subject's onError, which ends that subject, so no later item or
 * completion is delivered.
 */
package ads

import flipboard.service.AdManager.PendingAd
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.subjects.Subject

internal class ErrorForwarder(private val emitter: Subject<PendingAd>) : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        emitter.onError(it)
    }
}
