/*
 * Sits between an upstream and a downstream subscriber, with HalfSerializer serializing onNext
 * against onError and onComplete, using this AtomicInteger as its work counter and errors for the
 * terminal error. The downstream gets this object as its Subscription before the upstream one is
 * stored. Requests made that early are summed in requested and forwarded once deferredSetOnce
 * installs the upstream.
 */
package app.rx;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.internal.util.AtomicThrowable;
import io.reactivex.rxjava3.internal.util.HalfSerializer;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Wraps a downstream subscriber and enforces the Reactive Streams rules
 * on the upstream.
 *
 * @param <T> the value type
 */
public class SafeSubscriber<T> extends AtomicInteger implements FlowableSubscriber<T>, Subscription {
    final Subscriber<? super T> downstream;

    final AtomicThrowable errors;

    final AtomicLong requested;

    final AtomicReference<Subscription> subscription;

    final AtomicBoolean subscribed;


    volatile boolean done;

    public SafeSubscriber(Subscriber<? super T> downstream) {
        this.downstream = downstream;
        this.errors = new AtomicThrowable();
        this.requested = new AtomicLong();
        this.subscription = new AtomicReference<>();
        this.subscribed = new AtomicBoolean();
    }

    @Override
    public void onSubscribe(Subscription s) {
        if (subscribed.compareAndSet(false, true)) {

            // Handing this to the downstream first lets it request at once; deferredSetOnce then
            // passes the amount summed in requested on to s.
            downstream.onSubscribe(this);

            SubscriptionHelper.deferredSetOnce(subscription, requested, s);
        } else {
            // A second subscription is refused: it is cancelled along with the current one, and
            // the downstream gets an IllegalStateException.
            s.cancel();
            cancel();
            onError(new IllegalStateException("§2.12 violated: onSubscribe must be called at most once"));
        }
    }

    @Override
    public void onNext(T t) {
        HalfSerializer.onNext(downstream, t, this, errors);
    }

    @Override
    public void onError(Throwable t) {
        done = true;
        HalfSerializer.onError(downstream, t, this, errors);
    }

    @Override
    public void onComplete() {
        done = true;
        HalfSerializer.onComplete(downstream, this, errors);
    }

    @Override
    public void request(long n) {
        // A request of zero or less cancels upstream and errors the downstream instead of being
        // forwarded.
        if (n <= 0) {
            cancel();
            onError(new IllegalArgumentException("§3.9 violated: positive request amount required but it was " + n));
            return;
        }
        SubscriptionHelper.deferredRequest(subscription, requested, n);
    }

    @Override
    public void cancel() {
        // Once a terminal signal has set done, cancel no longer touches the upstream.
        if (!done) {
            SubscriptionHelper.cancel(subscription);
        }
    }
}
