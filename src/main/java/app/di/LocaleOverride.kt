/*
 * Manages an app-level locale override stored as a "language_COUNTRY" string under
 * "locale_override". wrapContext records the system locale and, when an override exists, makes it
 * the JVM default and returns a context configured for it. The getters fall back to that recorded
 * locale. showLocalePicker and showCustomLocaleDialog call each other: choosing or entering a
 * locale writes the preference and fires the callback only when the value changes, while
 * cancelling or entering nothing in the custom dialog reopens the picker.
 */
package app.di

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import ads.setUpperTitle
import androidx.core.content.edit
import app.util.nullIfBlank
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.app.R
import flipboard.service.GlobalPrefs
import java.util.Locale

object LocaleOverride {
    // Reference locale; replaced by the system locale when it is captured in wrapContext
    private var currentLocale = Locale.US.toString()

    /**
     * Records the first configured locale (locales[0] on API 24 and later, the older locale field
     * before) before applying any override. With captureSystemLocale false, the previously
     * recorded value is kept.
     */
    @JvmStatic
    fun wrapContext(context: Context, sharedPreferences: SharedPreferences, captureSystemLocale: Boolean = true): Context {
        if (captureSystemLocale) {
            currentLocale =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    context.resources.configuration.locales[0].toString()
                } else {
                    context.resources.configuration.locale.toString()
                }
        }

        // Without a stored override, the original context is returned unchanged and the default
        // Locale is not touched.
        return parseLocaleOverride(sharedPreferences)?.let {
            Locale.setDefault(it)
            // Copies the configuration so the passed context's own resources are not modified.
            context.createConfigurationContext(Configuration(context.resources.configuration).apply { setLocale(it) })
        } ?: context
    }

    /**
     * Checks the JVM default, which wrapContext replaces with the override, so an "en_US" override
     * on a non-English device makes this true.
     */
    @JvmStatic
    fun isDeviceEnglish() = Locale.getDefault().language == Locale.ENGLISH.language

    /**
     * Expects exactly "lang_COUNTRY": "fr_FR" gives Locale("fr", "FR"). A value with no underscore
     * throws IndexOutOfBoundsException, and parts after the second are ignored.
     */
    private fun parseLocaleOverride(preferences: SharedPreferences): Locale? = preferences.getString("locale_override", null)?.let {
        val components = it.split('_')
        Locale(components[0], components[1])
    }

    /**
     * Reads the global shared prefs, whereas parseLocaleOverride reads whatever preferences are
     * passed to wrapContext.
     */
    fun getLocaleOverride() = GlobalPrefs.getGlobalSharedPrefs().getString("locale_override", null)

    // The override if one is set, otherwise the reference locale
    @JvmStatic
    fun getAppLocale() = getLocaleOverride() ?: currentLocale

    /**
     * Returns the locale recorded by wrapContext, or "en_US" before any capture.
     */
    fun getSystemLocale() = currentLocale

    fun setLocaleOverride(locale: String?) {
        // androidx edit applies the change asynchronously. A null locale removes the key, so
        // getLocaleOverride returns null again.
        GlobalPrefs.getGlobalSharedPrefs().edit {
            when (locale) {
                null -> remove("locale_override")
                else -> putString("locale_override", locale)
            }
        }
    }

    fun showLocalePicker(context: Context, onLocaleOverrideChanged: () -> Unit) {
        val currentLocaleOverride = getLocaleOverride()
        // The list order is: the follow-system entry, then the current override if it is not
        // supported, then SUPPORTED_LOCALES, then the custom entry. With override "sv_SE", the
        // list starts "(Follow system locale)", "sv_SE", "en_US".
        val localeOverrides = ArrayList<String>().apply {
            val followSystemLocale = "(Follow system locale)"
            val addCustom = "(Add custom…)"

            add(followSystemLocale)
            currentLocaleOverride
                ?.takeUnless {
                    SUPPORTED_LOCALES.contains(currentLocaleOverride)
                }
                ?.let {
                    add(it)
                }
            addAll(SUPPORTED_LOCALES)
            add(addCustom)
        }

        // With no override, the follow-system entry is checked. A set override is always in the
        // list, so indexOf finds it.
        val selectedIndex = currentLocaleOverride
            ?.let {
                localeOverrides.indexOf(it)
            }
            ?: 0

        MaterialAlertDialogBuilder(context)
            .setUpperTitle("Locale Override")
            .setSingleChoiceItems(localeOverrides.toTypedArray(), selectedIndex) { dialog, index ->
                when (val localeOverride = localeOverrides[index]) {
                    "(Follow system locale)" -> {
                        // Clears and notifies only if an override exists, so choosing
                        // follow-system again does nothing.
                        if (getLocaleOverride() != null) {
                            setLocaleOverride(null)
                            onLocaleOverrideChanged()
                        }
                    }

                    "(Add custom…)" -> {
                        // The picker is dismissed below, and the custom dialog reopens it on
                        // cancel or blank input.
                        showCustomLocaleDialog(context, onLocaleOverrideChanged)
                    }

                    else -> {
                        if (getLocaleOverride() != localeOverride) {
                            setLocaleOverride(localeOverride)
                            onLocaleOverrideChanged()
                        }
                    }
                }

                dialog.dismiss()
            }
            .show()
    }

    private fun showCustomLocaleDialog(context: Context, onLocaleOverrideChanged: () -> Unit) {
        val layout = View.inflate(
            context,
            R.layout.dialog_edit_text,
            null
        )
        // The !! throws at once if the inflated layout has no edit_text view.
        val editText = layout.findViewById<EditText>(R.id.edit_text)!!

        val dialog = MaterialAlertDialogBuilder(context)
            .setUpperTitle("Enter custom locale override")
            .setView(layout)
            .setPositiveButton(R.string.ok_button) { _, _ ->
                @SuppressLint("DefaultLocale")
                val customLocaleOverride = editText.text.toString()
                    .trim()
                    .let {
                        // Single-part input repeats the code in uppercase, so "de" becomes
                        // "de_DE". Input containing an underscore is stored as typed after
                        // trimming, so "pt_br" is saved lowercase.
                        it.nullIfBlank()
                            ?.split("_")
                            ?.let { components ->
                                if (components.size == 1) {
                                    val languageCode = components[0]
                                    languageCode + "_" + languageCode.uppercase()
                                } else {
                                    it
                                }
                            }
                    }

                // Blank input stores nothing and goes back to the picker.
                if (customLocaleOverride == null) {
                    showLocalePicker(context, onLocaleOverrideChanged)
                } else {
                    if (getLocaleOverride() != customLocaleOverride) {
                        setLocaleOverride(customLocaleOverride)
                        onLocaleOverrideChanged()
                    }
                }
            }
            .setNegativeButton(R.string.cancel_button) { _, _ ->
                showLocalePicker(context, onLocaleOverrideChanged)
            }
            .create()

        // Asks for the soft keyboard to be visible, and focus is requested only after show().
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()

        editText.requestFocus()
    }

    /**
     * Each entry must be "language_COUNTRY" so that parseLocaleOverride can split it into two
     * parts.
     */
    private val SUPPORTED_LOCALES = arrayOf(
        "en_US",
        "en_CA",
        "en_UK",
        "en_AU",
        "fr_FR",
        "de_DE",
        "es_ES",
        "it_IT",
        "nl_NL",
        "pt_BR",
        "pt_PT",
        "ja_JP",
        "ko_KR",
        "zh_TW",
        "zh_HK",
        "zh_CN"
    )
}
