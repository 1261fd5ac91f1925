package rx

import io.reactivex.rxjava3.observers.DisposableObserver

/**
 * An observer that does nothing by itself, errors included. Subclasses override only the hooks
 * they need: each value goes to [onNext], which hands it to [onResult] and [onValue]. It is its
 * own disposable, so `subscribeWith(NoOpObserver())` gives a handle to dispose of the subscription.
 */
open class NoOpObserver<T : Any> : DisposableObserver<T>() {

    override fun onNext(value: T) {
        onResult(value)
        onValue(value)
    }

    open fun onResult(value: T) {
    }

    open fun onValue(value: T) {
    }

    override fun onError(e: Throwable) {
    }

    override fun onComplete() {
    }
}
