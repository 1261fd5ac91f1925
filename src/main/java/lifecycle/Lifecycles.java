package lifecycle;

import sk.l_2;

import vk.h_2;

public class Lifecycles {

  public static <T, R> LifecycleTransformer<T> create(l_2<R> lifecycle) {
    return new LifecycleTransformer<>(lifecycle);
  }

  /**
   * Both arguments pass the same check before the filter is built.
   */
  public static <T, R> LifecycleTransformer<T> bindUntilEvent(final l_2<R> lifecycle,
      final R event) {
    gh.a_2.a(lifecycle, "lifecycle == null");
    gh.a_2.a(event, "event == null");
    return create(filterEvent(lifecycle, event));
  }

  private static <R> l_2<R> filterEvent(final l_2<R> lifecycle, final R event) {
    // Keeps only values equal to event, as judged by the emitted value's own equals.
    return lifecycle.L(new h_2<R>() {
      @Override
      public boolean test(R o) {
        return o.equals(event);
      }
    });
  }
}
