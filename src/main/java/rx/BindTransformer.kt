package rx

import android.view.View
import io.reactivex.rxjava3.core.MaybeTransformer

/** Ends a Maybe when its view is detached from the window (see [AutoDisposer] for observables). */
object BindTransformer {

    @JvmStatic
    fun <T : Any> bindTo(view: View): MaybeTransformer<T, T> =
        MaybeTransformer { upstream -> upstream.toObservable().compose(AutoDisposer.bindTo(view)).firstElement() }
}
