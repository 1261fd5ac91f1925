package ads

import android.view.View
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.core.Observable
import rx.AutoDisposer

/** Ties streams to what shows their results, so they end when it goes away. */
object RxUtils {

    /** [source], ending when [activity] is destroyed. */
    @JvmStatic
    fun <T : Any> bindToActivity(source: Observable<T>, activity: LifecycleOwner): Observable<T> =
        source.compose(AutoDisposer.bindTo(activity))

    /** [source], ending when [view] is detached from its window. */
    @JvmStatic
    fun <T : Any> bindToView(source: Observable<T>, view: View): Observable<T> =
        source.compose(AutoDisposer.bindTo(view))
}

/** This stream, ending when [view] is detached from its window. */
fun <T : Any> Observable<T>.bindUntilDetach(view: View): Observable<T> = compose(AutoDisposer.bindTo(view))
