package core

import android.content.SharedPreferences
import flipboard.service.FlapBaseUrlOverride

/** The API client's settings, read from the app's global prefs. */
class AppPreferences(private val prefs: SharedPreferences) {
    /** The API server: the debug override when one is set, else the production server. */
    val apiBaseUrl: String
        get() = prefs.getString(KEY_BASE_URL_OVERRIDE, null) ?: FlapBaseUrlOverride.getBaseUrl()

    private companion object {
        const val KEY_BASE_URL_OVERRIDE = "pref_key_flap_base_url_override"
    }
}
