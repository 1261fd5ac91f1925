package common

import android.view.View
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.core.Observable
import rx.AutoDisposer

/** Ends the stream when [view] is detached from its window. */
fun <T : Any> Observable<T>.bindTo(view: View): Observable<T> = compose(AutoDisposer.bindTo<T>(view))

/** Ends the stream when [owner] (an activity or fragment) is destroyed. */
fun <T : Any> Observable<T>.bindToLifecycle(owner: LifecycleOwner): Observable<T> = compose(AutoDisposer.bindTo<T>(owner))
