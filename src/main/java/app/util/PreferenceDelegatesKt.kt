/*
 * Turn a SharedPreferences into property delegates for booleans, longs and nullable strings, each
 * passing the matching getter and editor putter to SharedPreferenceProperty.
 */
package app.util

import android.content.SharedPreferences

/**
 * A null key makes the delegate use the property's name as the preference key.
 */
fun SharedPreferences.booleanPref(key: String? = null, defaultValue: Boolean = false): PreferenceProperty<Boolean> =
    SharedPreferenceProperty(this, key, defaultValue, SharedPreferences::getBoolean, SharedPreferences.Editor::putBoolean)

/**
 * An unset long reads as -1 unless another default is given.
 */
fun SharedPreferences.longPref(key: String? = null, defaultValue: Long = -1L): PreferenceProperty<Long> =
    SharedPreferenceProperty(this, key, defaultValue, SharedPreferences::getLong, SharedPreferences.Editor::putLong)

fun SharedPreferences.stringPref(key: String? = null, defaultValue: String? = null): PreferenceProperty<String?> =
    SharedPreferenceProperty(this, key, defaultValue, SharedPreferences::getString, SharedPreferences.Editor::putString)
