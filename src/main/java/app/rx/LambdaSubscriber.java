package app.rx;

import java.util.concurrent.atomic.AtomicReference;

import sk.g_2;

import vk.e_2;

import vn.c_2;

/**
 * The reference holds the upstream subscription. CANCELLED marks it disposed, completed or failed.
 */
public final class LambdaSubscriber<T> extends AtomicReference<c_2>
        implements g_2<T>, c_2, tk.c_2 {

    final e_2<? super T> onNextAction;
    final e_2<? super Throwable> onErrorAction;
    final vk.a_2 onCompleteAction;
    final e_2<? super c_2> onSubscribeAction;
    public LambdaSubscriber(e_2<? super T> onNext,
                            e_2<? super Throwable> onError,
                            vk.a_2 onComplete,
                            e_2<? super c_2> onSubscribe) {
        this.onNextAction = onNext;
        this.onErrorAction = onError;
        this.onCompleteAction = onComplete;
        this.onSubscribeAction = onSubscribe;
    }

    public boolean isDisposed() {
        return get() == il.c_2.CANCELLED;
    }

    @Override
    public void b(T t) {
        if (!isDisposed()) {
            try {
                onNextAction.accept(t);
            } catch (Throwable e) {
                // A throwing onNext action cancels upstream before onError, so nothing more is
                // delivered.
                uk.b_2.b(e);
                get().cancel();
                onError(e);
            }
        }
    }

    @Override
    public void c(c_2 s) {
        // The subscribe action runs only when setOnce accepts s.
        if (il.c_2.setOnce(this, s)) {
            try {
                onSubscribeAction.accept(this);
            } catch (Throwable ex) {
                uk.b_2.b(ex);
                s.cancel();
                onError(ex);
            }
        }
    }

    @Override
    public void cancel() {
        il.c_2.cancel(this);
    }

    @Override
    public void dispose() {
        cancel();
    }

    @Override
    public void onComplete() {
        if (get() != il.c_2.CANCELLED) {
            // CANCELLED is set before the action runs, so terminal callbacks run at most once and
            // isDisposed becomes true.
            lazySet(il.c_2.CANCELLED);
            try {
                onCompleteAction.run();
            } catch (Throwable ex) {
                uk.b_2.b(ex);
                nl.a_2.s(ex);
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        // Errors arriving after termination go to nl.a_2.s instead of onErrorAction.
        if (get() != il.c_2.CANCELLED) {
            lazySet(il.c_2.CANCELLED);
            try {
                onErrorAction.accept(t);
            } catch (Throwable ex) {
                uk.b_2.b(ex);
                // When the error action itself throws, both throwables are passed on together.
                nl.a_2.s(new uk.a_2(t, ex));
            }
        } else {
            nl.a_2.s(t);
        }
    }

    /**
     * Requires a subscription to be set already; before c() runs, get() is null.
     */
    @Override
    public void request(long n) {
        get().request(n);
    }
}
