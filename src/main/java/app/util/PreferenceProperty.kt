/*
 * Delegate type returned by the preference factories; it can be read and written on any owner,
 * including null.
 */
package app.util

import kotlin.properties.ReadWriteProperty

interface PreferenceProperty<T> : ReadWriteProperty<Any?, T>
