package flipboard.preference

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder

/**
 * A group of preferences whose title row can be hidden, leaving only the gap between groups.
 */
class FLPreferenceCategory @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : PreferenceCategory(context, attrs) {
    private var hideTitle = false

    fun setHideTitle(hide: Boolean) {
        if (hideTitle != hide) {
            hideTitle = hide
            notifyChanged()
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holder.findViewById(android.R.id.title)?.visibility = if (hideTitle) View.GONE else View.VISIBLE
    }
}
