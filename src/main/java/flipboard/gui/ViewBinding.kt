package flipboard.gui

import android.app.Activity
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Looks the view up on first read and keeps it; the layout must be in place by then.
 */
fun <V : View> View.bindView(@IdRes id: Int): ReadOnlyProperty<View, V> = LazyLookup { view, _ -> view.findViewById<V>(id) as V }

fun <V : View> Activity.bindView(@IdRes id: Int): ReadOnlyProperty<Activity, V> = LazyLookup { activity, _ -> activity.findViewById<V>(id) as V }

/**
 * The string resource, read from the view's resources on first use.
 */
fun View.bindString(@StringRes id: Int): ReadOnlyProperty<View, String> = LazyLookup { view, _ -> view.resources.getString(id) }

fun Activity.bindString(@StringRes id: Int): ReadOnlyProperty<Activity, String> = LazyLookup { activity, _ -> activity.getString(id) }

/**
 * The colour resource, resolved against the item view's context on first use.
 */
fun RecyclerView.ViewHolder.lazyColor(@ColorRes id: Int): Lazy<Int> = lazy { ContextCompat.getColor(itemView.context, id) }

/**
 * The view holders of the children currently laid out.
 */
fun RecyclerView.viewHolders(): List<RecyclerView.ViewHolder> =
    (0 until childCount).mapNotNull { getChildViewHolder(getChildAt(it)) }

private class LazyLookup<in T, out V>(private val initializer: (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V> {
    private object Unset

    private var value: Any? = Unset

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (value === Unset) {
            value = initializer(thisRef, property)
        }
        @Suppress("UNCHECKED_CAST")
        return value as V
    }
}
