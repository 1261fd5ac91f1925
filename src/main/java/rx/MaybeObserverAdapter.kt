package rx

import io.reactivex.rxjava3.core.MaybeObserver
import io.reactivex.rxjava3.disposables.Disposable

/** A Maybe observer that does nothing by itself, errors included; subclasses override what they need. */
open class MaybeObserverAdapter<T : Any> : MaybeObserver<T> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onSuccess(value: T) {
    }

    override fun onError(e: Throwable) {
    }

    override fun onComplete() {
    }
}
