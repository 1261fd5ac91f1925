package app.variant

import flipboard.service.GlobalPrefs

/** Which variant of the app the user has; for now whether the new feed layout (NGL) is on. */
object VariantFlags {

    private const val KEY_NGL = "pref_key_ngl_enabled"

    /** Whether the new feed layout is on; turned on through the app link "enablengl". */
    @JvmStatic
    var isNgl: Boolean
        get() = GlobalPrefs.getGlobalSharedPrefs().getBoolean(KEY_NGL, false)
        set(value) {
            GlobalPrefs.getGlobalSharedPrefs().edit().putBoolean(KEY_NGL, value).apply()
        }
}
