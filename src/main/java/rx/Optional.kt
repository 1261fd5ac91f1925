package rx

/** A value that may be absent, for streams, which can't carry null. */
class Optional<T>(val value: T?) {
    fun get(): T? = value
}
