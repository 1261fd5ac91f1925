/*
 * A delegate that runs its initializer on the first read unless a value was set earlier; after
 * that it returns the stored value.
 */
package app.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class LazyProperty<T : Any>(private val initializer: () -> T) : ReadWriteProperty<Any, T> {

    private var initialized = false
    lateinit var value: T

    /**
     * Synchronized, so concurrent first reads run the initializer only once; a setValue before any
     * read marks it initialized, so the initializer is skipped.
     */
    @Synchronized
    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        if (!initialized) {
            setValue(thisRef, property, initializer())
        }

        return value
    }

    @Synchronized
    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        this.value = value
        initialized = true
    }

}
