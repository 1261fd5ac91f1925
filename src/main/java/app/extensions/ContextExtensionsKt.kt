/*
 * Small extension helpers for string hashing, hiding the soft keyboard and turning blank text into
 * null.
 */
package app.extensions

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import java.security.MessageDigest

// Lowercase hex SHA-1 digest of the string's UTF-8 bytes.
fun String.sha1(): String = MessageDigest.getInstance("SHA-1")
    .digest(toByteArray())
    .joinToString("") { "%02x".format(it) }

/**
 * If the service is not an InputMethodManager, the as? cast yields null and nothing happens.
 */
fun Context.hideKeyboard(view: View) {
    ((getSystemService(Context.INPUT_METHOD_SERVICE)) as? InputMethodManager)?.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
}

/**
 * Whitespace-only text such as "  " gives null; other text returns the same receiver.
 */
inline fun <T : CharSequence> T.nullIfBlank(): T? = if (isBlank()) null else this
