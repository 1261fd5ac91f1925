package rx

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

/**
 * An observer that does nothing by itself, errors included. Subclasses override only the hooks
 * they need: each value goes to [onNext], which hands it to [onResult] and [onValue].
 */
open class NoOpObserver<T : Any> : Observer<T> {

    override fun onSubscribe(d: Disposable) {
    }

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
