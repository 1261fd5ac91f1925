package flipboard.service

import flipboard.model.ConfigSetting

/**
 * The current app config (config.json), read through [ConfigSettingsProvider].
 */
object ConfigSettingStore {

    @get:JvmName("config")
    val config: ConfigSetting
        get() = ConfigSettingsProvider.config

    @JvmStatic
    fun getConfig(): ConfigSetting = ConfigSettingsProvider.config
}

/** The current app config (config.json). */
fun getConfig(): ConfigSetting = ConfigSettingsProvider.config
