package flipboard.service

import flipboard.model.ConfigSetting

/**
 * The current app config (config.json), read through [ConfigSettingsProvider].
 */
object AppConfig {

    @JvmStatic
    fun get(): ConfigSetting = ConfigSettingsProvider.config
}
