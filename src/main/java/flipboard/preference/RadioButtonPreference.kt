package flipboard.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.CheckBoxPreference

/**
 * One choice of a group of which exactly one is checked: a tap checks it, and a tap on the checked
 * one leaves it checked. Unchecking the others is up to the screen that holds the group.
 */
class RadioButtonPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CheckBoxPreference(context, attrs) {
    override fun onClick() {
        if (!isChecked) {
            super.onClick()
        }
    }
}
