package app.util

/**
 * Keeps spare objects, grouped by key, for reuse: [obtain] hands out one kept under a key (or null
 * when there is none), [release] gives one back, keeping at most [maxPerKey] under each key.
 */
class ObjectPool<K>(expectedKeys: Int, private val maxPerKey: Int) {

    private val pools = HashMap<K, ArrayDeque<Any>>(expectedKeys)

    @Synchronized
    fun <T> obtain(key: K, type: Class<T>): T? {
        val pooled = pools[key]?.removeLastOrNull() ?: return null
        return type.cast(pooled)
    }

    @Synchronized
    fun release(key: K, value: Any) {
        val pool = pools.getOrPut(key) { ArrayDeque(maxPerKey) }
        if (pool.size < maxPerKey && pool.none { it === value }) {
            pool.addLast(value)
        }
    }
}
