/*
 * Exposes the current config from ConfigSettingsProvider as a static property for Java callers.
 */
package flipboard.service

import flipboard.model.ConfigSetting

object ConfigAccess {

    @JvmStatic
    val config: ConfigSetting
    get() = ConfigSettingsProvider.config

}
