/*
 * Provides transformers that end a stream once the view or lifecycle owner it belongs to goes
 * away. Each one wraps takeUntil around a one-time signal: a view detaching from its window, or
 * the owner reaching ON_DESTROY. Listeners are added and removed on the main thread.
 */
package rx

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer

/**
 * Ends a subscription when what it belongs to goes away: a view when it is detached from its
 * window, an activity or fragment when it is destroyed.
 */
object AutoDisposer {

    /**
     * When the view detaches, takeUntil disposes the upstream and completes downstream, with no
     * error.
     */
    @JvmStatic
    fun <T : Any> bindTo(view: View): ObservableTransformer<T, T> =
        ObservableTransformer { upstream -> upstream.takeUntil(detaches(view)) }

    /**
     * Another name for bindTo(view).
     */
    @JvmStatic
    fun <T : Any> bindToView(view: View): ObservableTransformer<T, T> = bindTo(view)

    @JvmStatic
    fun <T : Any> bindTo(owner: LifecycleOwner): ObservableTransformer<T, T> =
        ObservableTransformer { upstream -> upstream.takeUntil(destroys(owner)) }

    /**
     * Another name for bindTo(owner).
     */
    @JvmStatic
    fun <T : Any> from(owner: LifecycleOwner): ObservableTransformer<T, T> = bindTo(owner)

    /**
     * Emits only on a detach that happens after subscribing. A view that is already detached ends
     * nothing until it attaches and detaches again.
     */
    private fun detaches(view: View): Observable<Unit> = Observable.create<Unit> { emitter ->
        val listener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            override fun onViewDetachedFromWindow(v: View) {
                emitter.onNext(Unit)
            }
        }
        view.addOnAttachStateChangeListener(listener)
        // Disposing the stream removes the listener, so the view keeps no reference to it.
        emitter.setCancellable { view.removeOnAttachStateChangeListener(listener) }
    }.subscribeOn(AndroidSchedulers.mainThread()).unsubscribeOn(AndroidSchedulers.mainThread())

    private fun destroys(owner: LifecycleOwner): Observable<Unit> = Observable.create<Unit> { emitter ->
        val lifecycle = owner.lifecycle
        // An owner that is already destroyed would never send ON_DESTROY again, so the signal is
        // sent at once and the bound stream ends immediately.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            emitter.onNext(Unit)
            return@create
        }
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                emitter.onNext(Unit)
            }
        }
        // Lifecycle observers must be added on the main thread, which the subscribeOn below
        // ensures.
        lifecycle.addObserver(observer)
        emitter.setCancellable { lifecycle.removeObserver(observer) }
    }.subscribeOn(AndroidSchedulers.mainThread()).unsubscribeOn(AndroidSchedulers.mainThread())
}
