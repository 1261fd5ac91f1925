/*
 * Wraps a Material alert builder. create sets the title and message, and each button setter
 * returns the same object for chaining. show then builds and displays the dialog.
 */
package flipboard.gui

import android.content.Context
import androidx.annotation.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * A titled question with a confirm and a cancel button, each running its action before the
 * dialog closes.
 */
class ConfirmDialog private constructor(private val builder: MaterialAlertDialogBuilder) {

    fun setPositiveButton(@StringRes textRes: Int, onClick: () -> Unit): ConfirmDialog {
        // The dialog and button index that the builder passes in are ignored; onClick takes no
        // arguments.
        builder.setPositiveButton(textRes) { _, _ -> onClick() }
        return this
    }

    fun setNegativeButton(@StringRes textRes: Int, onClick: () -> Unit): ConfirmDialog {
        builder.setNegativeButton(textRes) { _, _ -> onClick() }
        return this
    }

    fun show() {
        // Buttons must be set before this call; a button added afterwards changes only the
        // builder, not the dialog already shown.
        builder.show()
    }

    companion object {
        @JvmStatic
        fun create(context: Context, title: CharSequence, message: CharSequence): ConfirmDialog =
            ConfirmDialog(MaterialAlertDialogBuilder(context).setTitle(title).setMessage(message))
    }
}
