package app.settings

import flipboard.service.GlobalPrefs

/** Debug switches kept in the global prefs; all off unless turned on. */
object DebugSettings {
    /** Each API call carries a trace id header. */
    val jaegerTracing = Switch("pref_key_jaeger_tracing")

    class Switch(private val key: String) {
        val isEnabled: Boolean
            get() = GlobalPrefs.getGlobalSharedPrefs().getBoolean(key, false)
    }
}
