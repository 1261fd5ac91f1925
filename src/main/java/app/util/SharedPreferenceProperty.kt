/*
 * Backs a delegated property with one SharedPreferences entry, reading through the given getter
 * and writing through the given editor putter.
 */
package app.util

import android.content.SharedPreferences
import kotlin.reflect.KProperty

internal class SharedPreferenceProperty<T>(
    private val sharedPreferences: SharedPreferences,
    private val key: String?,
    private val defaultValue: T,
    private val get: (SharedPreferences, String, T) -> T,
    private val set: SharedPreferences.Editor.(String, T) -> SharedPreferences.Editor
    ): PreferenceProperty<T> {

    /**
     * Returns defaultValue when the key is absent; the key is the property name when none was
     * given.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        get(sharedPreferences, key ?: property.name, defaultValue)

    /**
     * Each write opens its own editor and uses apply, which updates the in-memory value at once
     * and persists it to disk asynchronously.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        sharedPreferences.edit().let {
            it.set(key ?: property.name, value).apply()
        }
    }

}
