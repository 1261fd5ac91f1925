/*
 * Keeps ad-testing overrides in the global shared preferences and offers edit-text dialogs for
 * changing three of them. The overrides are a GAM unit ID with a display name, a set of custom
 * unit IDs, an FLCPM value and a pre-roll ad value. Each dialog inflates the same edit-text layout
 * and writes through the matching property setter. It calls the caller's callback only after an
 * addition, a changed value or a Clear press. Every property reads globalSharedPrefs on each
 * access, and its setter removes the key when given null, so the object itself holds no cached
 * state.
 */
package flipboard.service

import android.app.Dialog
import android.content.Context
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.edit
import ads.setUpperTitle
import app.util.nullIfBlank
import app.util.nullIfEmpty
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import res.Layouts
import res.ResIds
import res.StringRes

object AdOverrides {

    private const val customUnitIdsKey = "pref_key_gam_unit_id_custom_overrides_set"
    /**
     * Holds the number of entries in the custom ID set; the customUnitIds setter writes and
     * removes it together with the set.
     */
    private const val customUnitIdsSizeKey = "${customUnitIdsKey}_size"
    private const val overrideKey = "pref_key_gam_unit_id_override"
    private const val overrideNameKey = "${overrideKey}_name"
    private const val flcpmOverrideKey = "pref_key_flcpm_override"
    private const val prerollAdOverrideKey = "pref_key_preroll_ad_unit_id_override"

    val gamOverrideSummary: String
        get() {
            // The name comes first and the ID second, one per line; "(No override)" appears when
            // nullIfEmpty yields null.
            return listOf(gamUnitIdOverrideName, gamUnitIdOverride)
                .nullIfEmpty()?.joinToString("\n") ?: "(No override)"
        }

    fun showCustomUnitIdDialog(context: Context, onCustomUnitIdAdded: () -> Unit) {
        val view = View.inflate(context, Layouts.edit_text_dialog, null)
        val editText = view.findViewById<EditText>(ResIds.edit_text)
        // The field starts with this prefix and the cursor after it, so the user only types the
        // rest of the ID.
        val defaultPrefix = "/NETWORK_CODE/"
        editText.setText(defaultPrefix, TextView.BufferType.EDITABLE)
        editText.setSelection(editText.text.length)
        val dialog: Dialog = MaterialAlertDialogBuilder(context)
            .setUpperTitle("Enter custom GAM unit ID")
            .setView(view)
            .setPositiveButton(StringRes.add) { _, _ ->
                val customUnitId = editText.text.toString().trim()
                    .replace(" ", "")
                // getStringSet returns null when the key is absent, so the first added ID starts a
                // new empty set.
                val existingCustomIds = customUnitIds ?: mutableSetOf()
                // All spaces are stripped before this check, so " /123/ a b " is stored as
                // "/123/ab", and an ID already in the set neither rewrites the preferences nor
                // fires the callback.
                if (customUnitId !in existingCustomIds) {
                    customUnitIds = existingCustomIds.apply { add(customUnitId) }
                    onCustomUnitIdAdded.invoke()
                }
            }
            .setNegativeButton(StringRes.cancel, null)
            .create()
        // Show the keyboard together with the dialog.
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        )
        dialog.show()
        // Focus is requested after show so the visible soft-input mode opens the keyboard on this
        // field.
        editText.requestFocus()
    }

    fun showFlcpmOverrideDialog(context: Context, onFlcpmOverrideChanged: () -> Unit) {
        val view = View.inflate(context, Layouts.edit_text_dialog, null)
        val editText = view.findViewById<EditText>(ResIds.edit_text)
        // setRawInputType changes only the keyboard shown to a numeric one; the value is still
        // kept and compared as a string.
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        editText.setText(flcpmOverride)
        // Selecting the current value lets typing replace it at once.
        editText.selectAll()
        val dialog: Dialog = MaterialAlertDialogBuilder(context)
            .setUpperTitle("Enter FLCPM override")
            .setView(view)
            .setPositiveButton(StringRes.save) { _, _ ->
                val newOverride = editText.text.toString().trim().nullIfBlank()
                // Blank input becomes null, so saving an empty field clears the override like
                // Clear does, but the callback fires only when the stored value actually changes.
                if (flcpmOverride != newOverride) {
                    flcpmOverride = newOverride
                    onFlcpmOverrideChanged.invoke()
                }
            }
            .setNegativeButton(StringRes.cancel, null)
            .setNeutralButton(StringRes.clear) { _, _ ->
                flcpmOverride = null
                // Unlike Save, Clear fires the callback even when no override was stored.
                onFlcpmOverrideChanged.invoke()
            }
            .create()
        // Show the keyboard together with the dialog.
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        )
        dialog.show()
        editText.requestFocus()
    }

    /**
     * Works like the FLCPM dialog but accepts any text, since no input type is set.
     */
    fun showPrerollAdOverrideDialog(context: Context, onPrerollAdOverrideChanged: () -> Unit) {
        val view = View.inflate(context, Layouts.edit_text_dialog, null)
        val editText = view.findViewById<EditText>(ResIds.edit_text)
        editText.setText(prerollAdOverride)
        editText.selectAll()
        val dialog: Dialog = MaterialAlertDialogBuilder(context)
            .setUpperTitle("Enter pre-roll ad override")
            .setView(view)
            .setPositiveButton(StringRes.save) { _, _ ->
                val newOverride = editText.text.toString().trim().nullIfBlank()
                if (prerollAdOverride != newOverride) {
                    prerollAdOverride = newOverride
                    onPrerollAdOverrideChanged.invoke()
                }
            }
            .setNegativeButton(StringRes.cancel, null)
            .setNeutralButton(StringRes.clear) { _, _ ->
                prerollAdOverride = null
                onPrerollAdOverrideChanged.invoke()
            }
            .create()
        // Show the keyboard together with the dialog.
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        )
        dialog.show()
        editText.requestFocus()
    }

    /**
     * Setting null removes the key, so the getter falls back to its null default rather than
     * returning a stored empty value.
     */
    var flcpmOverride: String?
        get() = globalSharedPrefs.getString(flcpmOverrideKey, null)
        set(value) = globalSharedPrefs.edit {
            if (value != null) {
                putString(flcpmOverrideKey, value)
            } else {
                remove(flcpmOverrideKey)
            }
        }

    var prerollAdOverride: String?
        get() = globalSharedPrefs.getString(prerollAdOverrideKey, null)
        set(value) = globalSharedPrefs.edit {
            if (value != null) {
                putString(prerollAdOverrideKey, value)
            } else {
                remove(prerollAdOverrideKey)
            }
        }

    /**
     * The setter always writes the set and its size key in one edit, so the two stay in step.
     */
    var customUnitIds: MutableSet<String>?
        get() = globalSharedPrefs.getStringSet(customUnitIdsKey, null)
        set(value) = globalSharedPrefs.edit {
            if (value != null) {
                putStringSet(customUnitIdsKey, value)
                putInt(customUnitIdsSizeKey, value.size)
            } else {
                remove(customUnitIdsKey)
                remove(customUnitIdsSizeKey)
            }
        }

    var gamUnitIdOverride: String?
        get() = globalSharedPrefs.getString(overrideKey, null)
        set(value) = globalSharedPrefs.edit {
            if (value != null) {
                putString(overrideKey, value)
            } else {
                remove(overrideKey)
            }
        }

    var gamUnitIdOverrideName: String?
        get() = globalSharedPrefs.getString(overrideNameKey, null)
        set(value) = globalSharedPrefs.edit {
            if (value != null) {
                putString(overrideNameKey, value)
            } else {
                remove(overrideNameKey)
            }
        }
}
