/*
 * Adds validators and focus-dependent hints to a Material text field. setupHints moves a short
 * hint to the parent layout on focus while the field shows a long hint. validate stops at the
 * first failing validator and shows its message on the layout.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class FLTextInputEditText(context: Context, attrs: AttributeSet?) : TextInputEditText(context, attrs) {

    private val validators = mutableListOf<Validator>()

    /**
     * Returns the same field so calls can be chained; validators run in the order they were added.
     */
    fun addValidator(validator: Validator): FLTextInputEditText {
        this.validators.add(validator)
        return this
    }

    fun setupHints(parentLayout: TextInputLayout, shortHint: String, longHint: String) {
        hint = longHint
        setOnFocusChangeListener { v, hasFocus -> onFocusChanged(parentLayout, shortHint, longHint, v, hasFocus) }
    }

    private fun onFocusChanged(parentLayout: TextInputLayout, shortHint: String, longHint: String, v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            parentLayout.hint = shortHint
            hint = " " // Remove placeholder while typing
        } else {
            // When the field loses focus while empty, the layout hint becomes a space, so only the
            // field's long hint shows.
            parentLayout.hint = if (text.isNullOrBlank()) " " else shortHint
            hint = longHint
        }
    }

    fun validate(layout: TextInputLayout? = null): Boolean {
        val value = text.toString()
        for (validator in validators) {
            if (!validator.isValid(value)) {
                layout?.error = validator.errorMessage()
                return false
            }
        }
        layout?.error = null
        return true
    }
}
