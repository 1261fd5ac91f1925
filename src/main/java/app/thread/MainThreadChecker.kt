package app.thread

import android.os.Looper
import sk.q_2
import tk.b_2

/**
 * Returns false, after reporting an IllegalStateException to the observer, when not on the main
 * thread.
 */
fun ensureMainThread(observer: q_2<*>): Boolean {
    if (Looper.myLooper() != Looper.getMainLooper()) {
        observer.a(b_2.b())
        observer.onError(IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().name))
        return false
    }
    return true
}
