package config

import flipboard.model.ConfigSetting
import flipboard.service.ConfigSettingsProvider

/** The app's remote configuration (config.json) as last fetched. */
class RemoteConfig {
    val config: ConfigSetting
        get() = ConfigSettingsProvider.config
}
