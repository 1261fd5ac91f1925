/*
 * Lets a user pick the server base URL through a chain of dialogs and stores the choice in global
 * shared preferences. showOverrideDialog lists a default entry, saved custom URLs, the built-in
 * URLs and an "add custom" entry, and a shared Ref.IntRef carries the highlighted index from the
 * list listener to the OK handler. Choosing the last entry swaps in a text-entry dialog.
 * Dismissing that dialog always reopens the list, so a newly added URL shows up. getBaseUrl reads
 * the stored override and falls back to the production URL, and callers are notified only when
 * that result actually changes.
 */
package flipboard.service

import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import ads.setUpperTitle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import kotlin.jvm.internal.Ref
import res.R

object FlapBaseUrlOverride {

    /**
     * A linked set keeps insertion order, so the list shows these entries in the order written
     * here.
     */
    private val knownBaseUrls = linkedSetOf(
        // Order in set is UI list order
        "https://fbprod.flipboard.com",
        "https://gumby.flipboard.com",
        "https://staging.flipboard.com"
    )

    @JvmStatic
    fun getBaseUrl() = getBaseUrlOverride() ?: "https://fbprod.flipboard.com"

    /**
     * Null when no custom URL has been saved yet.
     */
    private val customOverrides: MutableSet<String>?
        get() = GlobalPrefs.getGlobalSharedPrefs()
            .getStringSet("pref_key_flap_base_url_custom_overrides_set", null)

    private fun getBaseUrlOverride() = GlobalPrefs.getGlobalSharedPrefs()
        .getString("pref_key_flap_base_url_override", null)

    /**
     * The set and its size key are written or removed together in one editor, so the two keys stay
     * in step; null clears both.
     */
    private fun saveCustomOverrides(customOverrides: Set<String>?) {
        val editor = GlobalPrefs.getGlobalSharedPrefs().edit()
        if (customOverrides == null) {
            editor.remove("pref_key_flap_base_url_custom_overrides_set")
            editor.remove("pref_key_flap_base_url_custom_overrides_set_size")
        } else {
            editor.putStringSet("pref_key_flap_base_url_custom_overrides_set", customOverrides)
            editor.putInt("pref_key_flap_base_url_custom_overrides_set_size", customOverrides.size)
        }
        editor.apply()
    }

    private fun saveBaseUrlOverride(baseUrlOverride: String?) {
        val editor = GlobalPrefs.getGlobalSharedPrefs().edit()
        if (baseUrlOverride == null) {
            editor.remove("pref_key_flap_base_url_override")
        } else {
            editor.putString("pref_key_flap_base_url_override", baseUrlOverride)
        }
        editor.apply()
    }

    /**
     * A plain click only records the index; the choice is saved later, when OK is pressed.
     */
    private fun onOverrideSelected(
        selection: Ref.IntRef,
        baseUrlOverrides: Array<out String?>,
        context: Context,
        onBaseUrlChanged: () -> Unit,
        di: DialogInterface,
        which: Int
    ) {
        selection.element = which

        // The last item opens the dialog for entering a custom URL
        val isLastSelected = selection.element == baseUrlOverrides.lastIndex
        if (isLastSelected) {
            di.dismiss()
            showCustomUrlDialog(context, onBaseUrlChanged)
        }
    }

    /**
     * Index 0 is the "follow default" entry, so it clears the override. getOrNull turns an index
     * of -1 (no item checked) into null as well. The URL is compared before and after the save so
     * the callback fires only on a real change. For example, with no override stored, picking the
     * explicit production URL saves it, but getBaseUrl returns the same string, so nothing is
     * called.
     */
    private fun onOverrideConfirmed(
        selection: Ref.IntRef,
        baseUrlOverrides: Array<out String?>,
        onBaseUrlChanged: () -> Unit,
        di: DialogInterface,
        which: Int
    ) {
        val previousBaseUrl = getBaseUrl()

        saveBaseUrlOverride(
            if (selection.element == 0) {
                null
            } else {
                baseUrlOverrides.getOrNull(selection.element)
            }
        )

        val newBaseUrl = getBaseUrl()
        if (previousBaseUrl != newBaseUrl) {
            onBaseUrlChanged()
        }
    }

    /**
     * Clears the custom URLs even when the effective URL stays the same, but notifies only if it
     * changed.
     */
    private fun onOverrideReset(
        onBaseUrlChanged: () -> Unit,
        di: DialogInterface,
        which: Int
    ) {
        saveCustomOverrides(null)

        val previousBaseUrl = getBaseUrl()

        saveBaseUrlOverride(null)

        val newBaseUrl = getBaseUrl()
        if (previousBaseUrl != newBaseUrl) {
            onBaseUrlChanged()
        }
    }

    private fun showCustomUrlDialog(
        context: Context,
        onBaseUrlChanged: () -> Unit
    ) {
        val layout =
            View.inflate(context, R.layout.flap_override_base_url_dialog, null)

        val customUrlEditText = layout.findViewById<EditText>(R.id.url_text)
        customUrlEditText.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI)
        // The prefilled text is editable, and the host part is left for the user to complete.
        customUrlEditText.setText(
            "https://.flipboard.com",
            TextView.BufferType.EDITABLE
        )
        // Place the cursor right after "https://"
        customUrlEditText.setSelection("https://".length)

        val dialog = MaterialAlertDialogBuilder(context)
            .setUpperTitle("Enter custom Flap base URL")
            .setView(layout)
            .setPositiveButton(R.string.add_button) { di, which ->
                onCustomUrlEntered(customUrlEditText, context, di, which)
            }
            .setNegativeButton(R.string.cancel_button, null)
            .setOnDismissListener { di ->
                onCustomUrlDialogDismissed(context, onBaseUrlChanged, di)
            }
            .create()

        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()

        customUrlEditText.requestFocus()
    }

    private fun onCustomUrlEntered(
        customUrlEditText: EditText,
        context: Context,
        di: DialogInterface,
        which: Int
    ) {
        // Trimming first means stray spaces neither fail validation nor produce a separate set
        // entry.
        val customOverride = customUrlEditText.text
            .toString()
            .trim()

        val validUrl = customOverride.toHttpUrlOrNull()
        if (validUrl == null) {
            Toast.makeText(context, "Custom Flap base URL is invalid!", Toast.LENGTH_LONG).show()
            return
        }

        // Built-in URLs are not copied into the custom set. Repeated custom URLs collapse because
        // the collection is a set.
        if (!knownBaseUrls.contains(customOverride)) {
            val customOverrides = this.customOverrides ?: linkedSetOf()
            customOverrides.add(customOverride)

            saveCustomOverrides(customOverrides)
        }
    }

    private fun onCustomUrlDialogDismissed(
        context: Context,
        onBaseUrlChanged: () -> Unit,
        di: DialogInterface
    ) {
        showOverrideDialog(context, onBaseUrlChanged)
    }

    fun showOverrideDialog(
        context: Context,
        onBaseUrlChanged: () -> Unit
    ) {
        // The set removes duplicates between custom and built-in entries, and customs come before
        // built-ins. The default label is kept at index 0 and the add entry at the last index,
        // which both handlers rely on.
        val baseUrlOverrides = linkedSetOf<String>()
        baseUrlOverrides += "(Follow app default):\nhttps://fbprod.flipboard.com"

        customOverrides?.let(baseUrlOverrides::addAll)

        baseUrlOverrides += knownBaseUrls

        baseUrlOverrides += "(Add custom URL…)"

        val baseUrlOverridesItems = baseUrlOverrides.toTypedArray()

        val selection = Ref.IntRef()
        // If the stored override is not in the list, indexOf gives -1 and no item starts checked.
        selection.element = if (getBaseUrlOverride() != null) {
            baseUrlOverridesItems.indexOf(getBaseUrlOverride())
        } else {
            0
        }

        MaterialAlertDialogBuilder(context)
            .setUpperTitle("Override Flap base URL")
            .setSingleChoiceItems(
                baseUrlOverridesItems,
                selection.element
            ) { di, which ->
                onOverrideSelected(
                    selection,
                    baseUrlOverridesItems,
                    context,
                    onBaseUrlChanged,
                    di,
                    which
                )
            }.setPositiveButton(R.string.ok_button) { di, which ->
                onOverrideConfirmed(
                    selection,
                    baseUrlOverridesItems,
                    onBaseUrlChanged,
                    di,
                    which
                )
            }
            .setNegativeButton(R.string.cancel_button, null)
            .setNeutralButton("Reset") { di, which ->
                onOverrideReset(onBaseUrlChanged, di, which)
            }
            .show()
    }
}
