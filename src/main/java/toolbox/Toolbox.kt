@file:JvmName("Toolbox")

package toolbox

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/** The color resource [colorRes] in [context]'s configuration. */
fun getColorCompat(context: Context, @ColorRes colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

/** The color the theme of [context] gives the attribute [attr]. */
fun getThemeColor(context: Context, @AttrRes attr: Int): Int {
    val value = TypedValue()
    context.theme.resolveAttribute(attr, value, true)
    return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
}

/** [source] run on an io thread, its results delivered on the main thread. */
fun <T : Any> subscribeIoObserveMain(source: Observable<T>): Observable<T> =
    source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** The drawable resource [drawableRes] in [context]'s theme. */
fun getDrawableCompat(context: Context, @DrawableRes drawableRes: Int): Drawable = ContextCompat.getDrawable(context, drawableRes)!!
