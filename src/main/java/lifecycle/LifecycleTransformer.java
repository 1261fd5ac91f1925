package lifecycle;

import sk.h_2;
import sk.j_2;
import sk.k_2;
import sk.l_2;
import sk.o_2;
import sk.p_2;
import sk.s_2;
import sk.u_2;
import sk.v_2;

/**
 * A single observable serves all three interfaces; each method hands it, or a value derived from
 * it, to the upstream.
 */
public final class LifecycleTransformer<T>
    implements p_2<T, T>, v_2<T, T>, k_2<T, T> {

  final l_2<?> observable;

  /**
   * Package-private, so instances are built through Lifecycles.
   */
  LifecycleTransformer(l_2<?> observable) {
    gh.a_2.a(observable, "observable == null");
    this.observable = observable;
  }

  @Override public j_2<T> a(h_2<T> upstream) {
    return upstream.j(observable.M());
  }

  @Override public u_2<T> b(s_2<T> upstream) {
    return upstream.m(observable.N());
  }

  @Override public o_2<T> c(l_2<T> upstream) {
    return upstream.A0(observable);
  }

  /**
   * Equality and hash depend only on the observable.
   */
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
