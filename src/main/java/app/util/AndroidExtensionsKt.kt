/*
 * Extension helpers used across the app, each standing alone. RxJava scheduler shortcuts choose
 * which thread subscribes or observes. View helpers hide a view when it has nothing to show, or
 * show and hide the soft keyboard. Other helpers turn blank strings and empty collections into
 * null, read an intent extra only once, and resolve colors, drawables and theme attributes through
 * a Context. The rest create a temp image file and do linear interpolation; none of them keeps
 * state between calls.
 */
@file:JvmName("AndroidExtensionsKt")

package app.util

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Observes the source observable on the `Schedulers.computation()` scheduler.
 */
fun <T : Any> Observable<T>.observeOnComputation(): Observable<T> =
    observeOn(Schedulers.computation())

/**
 * Moves only downstream delivery onto the I/O pool; unlike subscribeOnIo, it leaves the thread
 * where the upstream work runs unchanged.
 */
fun <T : Any> Observable<T>.observeOnIo(): Observable<T> =
    observeOn(Schedulers.io())

fun <T : Any> Observable<T>.observeOnMainThread(): Observable<T> =
    observeOn(AndroidSchedulers.mainThread())

/**
 * GONE makes the view take no layout space when there is no drawable; the drawable is set either
 * way, so null also clears any earlier image.
 */
fun ImageView.setImageOrHide(drawable: Drawable?) {
    visibility = if (drawable == null) View.GONE else View.VISIBLE
    setImageDrawable(drawable)
}

/**
 * Blank counts as absent: text made only of spaces is still set, but the view is hidden, e.g. "  "
 * gives GONE.
 */
fun TextView.setTextOrHide(text: CharSequence?) {
    setText(text)
    visibility = if (text == null || text.isBlank())
        View.GONE
    else View.VISIBLE
}

/**
 * Shows the keyboard for this view, anchored to it.
 */
fun View.showKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let {
        // SHOW_IMPLICIT asks for the keyboard without forcing it; nothing happens if the service
        // is not an InputMethodManager.
        it.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
}

/**
 * Subscribes the source observable on the `Schedulers.computation()` scheduler.
 */
fun <T : Any> Observable<T>.subscribeOnComputation(): Observable<T> =
    subscribeOn(Schedulers.computation())

/**
 * Subscribes the source observable on the `Schedulers.io()` scheduler.
 */
fun <T : Any> Observable<T>.subscribeOnIo(): Observable<T> =
    subscribeOn(Schedulers.io())

/**
 * Subscribes the source observable on the `AndroidSchedulers.mainThread()` scheduler.
 */
fun <T : Any> Observable<T>.subscribeOnMainThread(): Observable<T> =
    subscribeOn(AndroidSchedulers.mainThread())

/**
 * Wraps the string as a request body with media type text/json.
 */
fun String.toJsonBody(): RequestBody = toRequestBody("text/json".toMediaTypeOrNull())

fun <T: CharSequence> T.nullIfBlank(): T? =
    if (isBlank()) null else this

fun <T: Collection<*>> T.nullIfEmpty(): T? =
    if (isEmpty()) null else this

/**
 * Cuts the string so the result, indicator included, is exactly maxLength characters:
 * "abcdefgh".ellipsize(5) gives "abc..". When maxLength is not larger than the indicator's length,
 * the string comes back unchanged even if it is too long.
 */
fun String.ellipsize(maxLength: Int, omissionIndicator: String = "..") =
    if (length > maxLength && maxLength > omissionIndicator.length) {
        substring(0, maxLength - omissionIndicator.length) + omissionIndicator
    } else this

/**
 * Null items are skipped; the result is add's Boolean (false for a duplicate), or null when item
 * is null.
 */
fun <T> MutableSet<in T>.addToSet(item: T?) =
    item?.let { add(it) }

/**
 * Hides the keyboard from this view.
 */
fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let {
        // Uses this view's window token; HIDE_NOT_ALWAYS leaves the keyboard open if the user
        // opened it explicitly.
        it.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

/**
 * The file goes in the external cache dir, or the internal cache dir when that is null. The
 * millisecond timestamp plus createTempFile's own random part keep names apart. An IOException
 * gives null instead of throwing, and the file is marked for deletion on VM exit.
 */
fun Context.createTempImageFile(extension: String): File? {
    val timestamp = SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(Date())
    return try {
        File.createTempFile("temp_image_${timestamp}_", ".$extension", externalCacheDir ?:
        cacheDir).also(File::deleteOnExit)
    } catch (e: IOException) {
        null
    }
}

/**
 * Returns the first element matching the predicate, or null. With discard true the match is also
 * removed through the iterator, so the iterable must support removal.
 */
inline fun <T> Iterable<T>.findFirst(discard: Boolean = false, predicate: (T) -> Boolean): T? {
    val iterator = iterator()
    while (iterator.hasNext()) {
        val next = iterator.next()
        if (predicate(next)) {
            if (discard) (iterator as MutableIterator<T>).remove()
            return next
        }
    }

    return null
}

/**
 * Reads the extra, then removes it, so a second call on the same intent gets defaultValue.
 */
fun Intent.consumeIntExtra(name: String, defaultValue: Int) =
    getIntExtra(name, defaultValue).also {
        removeExtra(name)
    }

/**
 * Same one-shot read for strings; the result is null when the key is absent.
 */
fun Intent.consumeStringExtra(key: String) =
    getStringExtra(key).also {
        removeExtra(key)
    }

fun Context.getColorCompat(@ColorRes colorResId: Int) = ContextCompat.getColor(this, colorResId)

/**
 * The !! turns a null result from ContextCompat into a NullPointerException here, so callers get a
 * non-null Drawable.
 */
fun Context.getDrawableCompat(@DrawableRes drawableResId: Int): Drawable =
    ContextCompat.getDrawable(this, drawableResId)!!

/**
 * Index of the first plain %s; if there is none, the index of the positional %1$s, which is -1
 * when neither is present, e.g. "Hi %1$s" gives 3.
 */
fun String.findFormatArgIndex() = indexOf("%s", ignoreCase = false)
    .takeIf { it != -1 } ?: indexOf("%1\$s")

/**
 * From API 24 this is the first entry of the locale list; older versions read the single
 * deprecated locale field.
 */
fun Configuration.getPrimaryLocale(): Locale =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) locales[0]
    else @Suppress("DEPRECATION") locale

fun SharedPreferences.getStringPref(key: String) = getString(key, null)

/**
 * Resource id 0 means "no resource" and maps to null instead of being passed to getString.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun Context.getStringResOrNull(@StringRes resId: Int): String? =
    if (resId == 0) null else getString(resId)

fun SharedPreferences.getStringSetPref(key: String) = getStringSet(key, null)

/**
 * First resolves the theme attribute to the resource it points at, then reads the same attribute
 * from that resource, falling back to defaultValue. The TypedArray is recycled before the value is
 * returned.
 */
fun Context.resolveBooleanAttr(attrResId: Int, defaultValue: Boolean = false): Boolean {
    val typedValue = TypedValue()
    theme.resolveAttribute(attrResId, typedValue, true)
    val array = obtainStyledAttributes(typedValue.resourceId, intArrayOf(attrResId))
    val value = array.getBoolean(0, defaultValue)
    array.recycle()

    return value
}

/**
 * Returns the raw data word of the resolved attribute, e.g. the ARGB int for a color attribute.
 */
fun Context.resolveAttrData(@AttrRes attrResId: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(attrResId, typedValue, true)
    return typedValue.data
}

fun <T> Collection<T>?.isNonEmpty(): Boolean =
    this != null && this.isNotEmpty()

fun CharSequence?.containsText(other: CharSequence, ignoreCase: Boolean = false) =
    this != null && contains(other, ignoreCase)

/**
 * Linear interpolation: fraction 0.25 from 10 to 30 gives 10 + 0.25 * 20 = 15; fractions outside
 * 0..1 extrapolate.
 */
fun lerp(fraction: Float, start: Float, stop: Float) =
    start + fraction * (stop - start)

/**
 * A package that is not installed counts as disabled instead of throwing.
 */
fun PackageManager.isPackageEnabled(packageName: String) =
    try {
        @Suppress("DEPRECATION")
        getApplicationInfo(packageName, 0).enabled
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

/**
 * Masks out the night bits of uiMode; only UI_MODE_NIGHT_YES counts, so an undefined night mode
 * gives false.
 */
fun Context.isNightMode() =
    resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

/**
 * Inverse of lerp: value 15 from 10 to 30 gives 5 / 20 = 0.25. If start equals stop, the float
 * division gives Infinity or NaN.
 */
fun inverseLerp(value: Float, start: Float, stop: Float) =
    (value - start) / (stop - start)
