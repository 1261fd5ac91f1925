package flipboard.service

import vk.e_2

object ConfigFileSubscriber : e_2<RemoteResource> {

    /**
     * A null parse result leaves the current config unchanged.
     */
    fun loadConfigFile(configFile: RemoteResource) {
        ConfigSettingsProvider.loadConfig(configFile)?.let { updatedConfig ->
            ConfigSettingsProvider.config = updatedConfig
        }
    }

    override fun accept(configFile: RemoteResource) {
        loadConfigFile(configFile)
    }

}
