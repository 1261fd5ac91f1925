/*
 * Debug overrides kept in global shared preferences, edited through Material alert dialogs: an ad
 * value, an order value and a service base URL. The ad and order dialogs share one pattern. They
 * prefill the stored value, store the trimmed text on OK (or null when it is blank), and call the
 * callback only on a change; their neutral button clears the value. The base URL dialog lists the
 * default, saved custom URLs and the built-in choices. Its last entry opens a custom-URL dialog,
 * and dismissing that dialog reopens the list. getBaseUrl returns the stored override, or the
 * default when there is none.
 */
package flipboard.service

import ads.setUpperTitle
import android.content.Context
import android.text.InputType
import android.view.View
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import res.Layouts
import res.ResIds
import res.StringRes
import app.util.nullIfBlank

object DebugOverrides {

    private val DEFAULT_BASE_URL = "https://ad.service.example"
    /**
     * Built-in choices for the base URL list, kept in insertion order. A custom URL equal to one
     * of these is never added to the saved set.
     */
    private val CUSTOM_BASE_URLS = linkedSetOf("https://ad.service.example", "https://ad-beta.service.example")

    // Length of "https://", where the cursor is placed in the custom URL field
    const val PREFIX_LENGTH = 8

    /**
     * Null removes the key instead of storing it, so an unset override and a cleared one both read
     * back as null.
     */
    var adOverride: String?
        get() = GlobalPrefs.getGlobalSharedPrefs().getString("ad_override", null)
        set(override) {
            val editor = GlobalPrefs.getGlobalSharedPrefs().edit()
            if (override == null) {
                editor.remove("ad_override")
            } else {
                editor.putString("ad_override", override)
            }
            editor.apply()
        }

    var orderOverride: String?
        get() = GlobalPrefs.getGlobalSharedPrefs().getString("order_override", null)
        set(override) {
            val editor = GlobalPrefs.getGlobalSharedPrefs().edit()
            if (override == null) {
                editor.remove("order_override")
            } else {
                editor.putString("order_override", override)
            }
            editor.apply()
        }

    fun showAdOverrideDialog(context: Context, onAdOverrideChanged: () -> Unit) {
        val contentView = View.inflate(context, Layouts.edit_text_dialog, null)
        val editText = contentView.findViewById<EditText>(ResIds.edit_text).apply {
            setText(adOverride)
            selectAll()
        }

        val dialog = MaterialAlertDialogBuilder(context)
                .setUpperTitle("Enter ad override")
                .setView(contentView)
                .setPositiveButton(StringRes.ok_button) { _, _ ->
                    val adOverride = editText.text.toString().trim().nullIfBlank()
                    // Confirming an unchanged value, or blank text when nothing is stored, stores
                    // nothing and skips the callback.
                    if (this@DebugOverrides.adOverride != adOverride) {
                        this@DebugOverrides.adOverride = adOverride
                        onAdOverrideChanged()
                    }
                }
                .setNegativeButton(StringRes.cancel_button, null)
                .setNeutralButton(StringRes.clear_button) { _, _ ->
                    adOverride = null
                    // Clear always fires the callback, even when no override was stored.
                    onAdOverrideChanged()
                }
                .create()

        // Set before show so that the keyboard opens on first display.
        dialog.window?.setSoftInputMode(SOFT_INPUT_STATE_VISIBLE)
        dialog.show()

        editText.requestFocus()
    }

    fun showOrderOverrideDialog(context: Context, onOrderOverrideChanged: () -> Unit) {
        val contentView = View.inflate(context, Layouts.edit_text_dialog, null)
        val editText = contentView.findViewById<EditText>(ResIds.edit_text).apply {
            // Requests a numeric keyboard; the stored value is still the trimmed text.
            setRawInputType(InputType.TYPE_CLASS_NUMBER)
            setText(orderOverride)
            selectAll()
        }

        val dialog = MaterialAlertDialogBuilder(context)
                .setUpperTitle("Enter order override")
                .setView(contentView)
                .setPositiveButton(StringRes.ok_button) { _, _ ->
                    val orderOverride = editText.text.toString().trim().nullIfBlank()
                    // Same change check as the ad dialog: the callback fires only on a real
                    // change.
                    if (this@DebugOverrides.orderOverride != orderOverride) {
                        this@DebugOverrides.orderOverride = orderOverride
                        onOrderOverrideChanged()
                    }
                }
                .setNegativeButton(StringRes.cancel_button, null)
                .setNeutralButton(StringRes.clear_button) { _, _ ->
                    orderOverride = null
                    // Clear always fires the callback, whether or not a value was stored.
                    onOrderOverrideChanged()
                }
                .create()

        dialog.window?.setSoftInputMode(SOFT_INPUT_STATE_VISIBLE)
        dialog.show()

        editText.requestFocus()
    }

    @JvmStatic
    fun getBaseUrl() = getBaseUrlOverride() ?: DEFAULT_BASE_URL

    @JvmStatic
    fun getDefaultBaseUrl() = DEFAULT_BASE_URL

    private fun getCustomOverrides(): MutableSet<String>? {
        return GlobalPrefs.getGlobalSharedPrefs().getStringSet("pref_key_flint_base_url_custom_overrides_set", null)
    }

    private fun saveCustomOverrides(overrides: Set<String>?) {
        GlobalPrefs.getGlobalSharedPrefs().edit().apply {
            if (overrides == null) {
                remove("pref_key_flint_base_url_custom_overrides_set")
                remove("pref_key_flint_base_url_custom_overrides_set_size")
            } else {
                putStringSet("pref_key_flint_base_url_custom_overrides_set", overrides)
                // The set and its size are written together and removed together by a reset.
                putInt("pref_key_flint_base_url_custom_overrides_set_size", overrides.size)
            }
            apply()
        }
    }

    private fun getBaseUrlOverride(): String? {
        return GlobalPrefs.getGlobalSharedPrefs().getString("pref_key_flint_base_url_override", null)
    }

    private fun saveBaseUrlOverride(override: String?) {
        GlobalPrefs.getGlobalSharedPrefs().edit().apply {
            if (override == null) {
                remove("pref_key_flint_base_url_override")
            } else {
                putString("pref_key_flint_base_url_override", override)
            }
            apply()
        }
    }

    fun showBaseUrlDialog(context: Context, onBaseUrlChanged: () -> Unit) {
        // Entry order fixes the indices: 0 is always the default, and the last index is always the
        // add-custom action. A saved URL equal to a built-in one appears once, because the set
        // drops duplicates. Example: with one new saved URL the list has five entries, with the
        // default at 0, the saved URL at 1, the built-ins at 2 and 3, and the add action at 4.
        val baseUrls = LinkedHashSet<String>().apply {
            add("(Follow app default):\n${getDefaultBaseUrl()}")
            getCustomOverrides()?.let { addAll(it) }
            addAll(CUSTOM_BASE_URLS)
            add("(Add custom URL…)")
        }.toTypedArray()
        // With no override stored, the default entry at index 0 is preselected.
        var checkedItem = getBaseUrlOverride()?.let { baseUrls.indexOf(it) } ?: 0
        MaterialAlertDialogBuilder(context)
                .setUpperTitle("Override Flint base URL")
                .setSingleChoiceItems(baseUrls, checkedItem) { dialogInterface, which ->
                    checkedItem = which
                    // Picking the add action dismisses the list and opens the custom dialog
                    // without saving a selection.
                    if (which == baseUrls.lastIndex) {
                        dialogInterface.dismiss()
                        showCustomBaseUrlDialog(context, onBaseUrlChanged)
                    }
                }
                .setPositiveButton(StringRes.apply_button) { _, _ ->
                    val originalBaseUrl = getBaseUrl()
                    // Index 0 clears the override so that getBaseUrl follows the default. Any
                    // other index stores that entry's text as the override.
                    saveBaseUrlOverride(if (checkedItem == 0) null else baseUrls.getOrNull(checkedItem))
                    if (originalBaseUrl != getBaseUrl()) {
                        onBaseUrlChanged()
                    }
                }
                .setNegativeButton(StringRes.cancel_button, null)
                .setNeutralButton("Reset") { _, _ ->
                    saveCustomOverrides(null)
                    // Read before clearing the override, so the callback fires only if an override
                    // was active.
                    val originalBaseUrl = getBaseUrl()
                    saveBaseUrlOverride(null)
                    if (originalBaseUrl != getBaseUrl()) {
                        onBaseUrlChanged()
                    }
                }.show()
    }

    private fun showCustomBaseUrlDialog(context: Context, onBaseUrlChanged: () -> Unit) {
        val contentView = View.inflate(context, Layouts.edit_text_dialog, null)
        val editText = contentView.findViewById<EditText>(ResIds.edit_text).apply {
            setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI)
            // Prefills a URL template so that the user types the host at the cursor position set
            // below.
            setText("https://" + ".service.example", TextView.BufferType.EDITABLE)

            setSelection(PREFIX_LENGTH)
        }

        val dialog = MaterialAlertDialogBuilder(context)
                .setUpperTitle("Enter custom Flint base URL")
                .setView(contentView)
                .setPositiveButton(StringRes.add_button) { _, _ ->
                    val override = editText.text.toString().trim()
                    // Invalid input only shows a toast. A valid URL that is already built in is
                    // skipped silently.
                    when {
                        override.toHttpUrlOrNull() == null -> {
                            Toast.makeText(context, "Custom Flint base URL is invalid!", Toast.LENGTH_LONG).show()
                        }
                        override !in CUSTOM_BASE_URLS -> {
                            // When no set is stored, a new empty ordered set is started.
                            val overrides = getCustomOverrides() ?: LinkedHashSet()
                            overrides.add(override)
                            saveCustomOverrides(overrides)
                        }
                    }
                }
                .setNegativeButton(StringRes.cancel_button, null)
                .setOnDismissListener { showBaseUrlDialog(context, onBaseUrlChanged) }
                .create()

        dialog.window?.setSoftInputMode(SOFT_INPUT_STATE_VISIBLE)
        dialog.show()

        editText.requestFocus()
    }
}
