package observers

import flipboard.util.Logger
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable

/** Subscribes to a completable whose outcome is handled upstream; errors are only logged. */
open class CompletableObserverAdapter : CompletableObserver {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onComplete() {
    }

    override fun onError(e: Throwable) {
        Logger.errors.logException(e)
    }
}
