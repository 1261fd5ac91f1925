package ads

import flipboard.service.AdManager.PendingAd

/**
 * Passes any upstream failure straight to the emitter as its terminal error.
 */
internal class ErrorForwarder(private val emitter: pl.e_2<PendingAd>) : vk.e_2<Throwable> {
    override fun accept(it: Throwable) {
        emitter.onError(it)
    }
}
