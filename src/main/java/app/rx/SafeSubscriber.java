package app.rx;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import jl.j_2;

import sk.g_2;

import vn.c_2;

/**
 * Wraps a downstream subscriber and enforces the Reactive Streams rules
 * on the upstream.
 *
 * @param <T> the value type
 */
public class SafeSubscriber<T> extends AtomicInteger implements g_2<T>, c_2 {
    final vn.b_2<? super T> downstream;

    final jl.c_2 errors;

    final AtomicLong requested;

    final AtomicReference<c_2> subscription;

    final AtomicBoolean subscribed;


    volatile boolean done;

    public SafeSubscriber(vn.b_2<? super T> downstream) {
        this.downstream = downstream;
        this.errors = new jl.c_2();
        this.requested = new AtomicLong();
        this.subscription = new AtomicReference<>();
        this.subscribed = new AtomicBoolean();
    }

    @Override
    public void c(c_2 s) {
        // Only the first onSubscribe is honoured.
        if (subscribed.compareAndSet(false, true)) {

            // Downstream receives this wrapper before the upstream is stored. Requests it makes
            // meanwhile go through deferredRequest and the shared requested counter.
            downstream.c(this);

            il.c_2.deferredSetOnce(subscription, requested, s);
        } else {
            // A second upstream is cancelled along with the current one, then an error is
            // reported.
            s.cancel();
            cancel();
            onError(new IllegalStateException("§2.12 violated: onSubscribe must be called at most once"));
        }
    }

    @Override
    public void b(T t) {
        j_2.f(downstream, t, this, errors);
    }

    @Override
    public void onError(Throwable t) {
        // done is set before delegating so a later cancel() leaves the finished upstream alone. It
        // is volatile because cancel() may run on another thread.
        done = true;
        j_2.d(downstream, t, this, errors);
    }

    @Override
    public void onComplete() {
        done = true;
        j_2.b(downstream, this, errors);
    }

    @Override
    public void request(long n) {
        // Zero or negative amounts cancel and report an error instead of being forwarded.
        if (n <= 0) {
            cancel();
            onError(new IllegalArgumentException("§3.9 violated: positive request amount required but it was " + n));
            return;
        }
        il.c_2.deferredRequest(subscription, requested, n);
    }

    @Override
    public void cancel() {
        if (!done) {
            il.c_2.cancel(subscription);
        }
    }
}
