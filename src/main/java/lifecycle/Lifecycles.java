/*
 * Factory for LifecycleTransformer. create stops streams at any lifecycle item, while
 * bindUntilEvent first filters the lifecycle so that only items equal to the given event count.
 */
package lifecycle;

import com.google.common.base.Preconditions;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Predicate;

public class Lifecycles {

  public static <T, R> LifecycleTransformer<T> create(Observable<R> lifecycle) {
    return new LifecycleTransformer<>(lifecycle);
  }

  public static <T, R> LifecycleTransformer<T> bindUntilEvent(final Observable<R> lifecycle,
      final R event) {
    Preconditions.checkNotNull(lifecycle, "lifecycle == null");
    Preconditions.checkNotNull(event, "event == null");
    return create(filterEvent(lifecycle, event));
  }

  private static <R> Observable<R> filterEvent(final Observable<R> lifecycle, final R event) {
    return lifecycle.filter(new Predicate<R>() {
      @Override
      public boolean test(R o) {
        // Matches by equals. For example, with emissions START then PAUSE and event PAUSE, START
        // is dropped and the bound stream ends at PAUSE.
        return o.equals(event);
      }
    });
  }
}
