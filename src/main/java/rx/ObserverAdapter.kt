package rx

import io.reactivex.rxjava3.observers.DisposableObserver

/**
 * An observer that ignores what it gets, errors included; subclasses override the callbacks they
 * need. It is itself the subscription's Disposable, so `subscribeWith(ObserverAdapter())` gives
 * something to hold and dispose of.
 */
open class ObserverAdapter<T : Any> : DisposableObserver<T>() {
    override fun onNext(value: T) {
    }

    override fun onError(e: Throwable) {
    }

    override fun onComplete() {
    }
}
