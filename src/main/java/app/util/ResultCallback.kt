package app.util

/** Receives the result of an operation together with the two objects it concerns. */
interface ResultCallback<A, B, C> {
    fun onResult(a: A, b: B, c: C)
}
