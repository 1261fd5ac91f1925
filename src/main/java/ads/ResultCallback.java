/*
 * Callback receiving a single result value of type A.
 */
package ads;

public interface ResultCallback<A> {
    void onResult(A result);
}
