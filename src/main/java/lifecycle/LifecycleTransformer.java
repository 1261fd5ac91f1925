/*
 * Ends an Observable, Single or Maybe stream once a lifecycle observable emits its first item, by
 * applying takeUntil to the upstream. The lifecycle observable must be non-null at construction.
 * It is the only state and also defines equality, so two transformers over the same observable are
 * equal and hash alike.
 */
package lifecycle;

import com.google.common.base.Preconditions;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.MaybeTransformer;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.core.SingleTransformer;

public final class LifecycleTransformer<T>
    implements ObservableTransformer<T, T>, SingleTransformer<T, T>, MaybeTransformer<T, T> {

  final Observable<?> observable;

  LifecycleTransformer(Observable<?> observable) {
    Preconditions.checkNotNull(observable, "observable == null");
    this.observable = observable;
  }

  @Override public MaybeSource<T> apply(Maybe<T> upstream) {
    // A Maybe stopped by the lifecycle completes without a value.
    return upstream.takeUntil(observable.firstElement());
  }

  @Override public SingleSource<T> apply(Single<T> upstream) {
    // A Single cannot end empty, so a lifecycle item makes it fail with CancellationException. A
    // lifecycle that completes without items gives NoSuchElementException from firstOrError.
    return upstream.takeUntil(observable.firstOrError());
  }

  @Override public ObservableSource<T> apply(Observable<T> upstream) {
    return upstream.takeUntil(observable);
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    LifecycleTransformer<?> that = (LifecycleTransformer<?>) o;

    return observable.equals(that.observable);
  }

  @Override public int hashCode() {
    return observable.hashCode();
  }

  @Override public String toString() {
    return "LifecycleTransformer{"
        + "observable=" + observable
        + '}';
  }
}
