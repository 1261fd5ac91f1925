/*
 * Checks that the caller runs on the main looper; if it does not, the observer gets an empty
 * Disposable and then an IllegalStateException naming the thread, and false tells the caller to
 * stop.
 */
package app.thread

import android.os.Looper
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

fun ensureMainThread(observer: Observer<*>): Boolean {
    if (Looper.myLooper() != Looper.getMainLooper()) {
        observer.onSubscribe(Disposable.empty())
        observer.onError(IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().name))
        return false
    }
    return true
}
