/*
 * RxJava consumer for config file changes. It reparses each emitted file and stores the result
 * only when parsing succeeds, which also emits the result on configFlow.
 */
package flipboard.service

import io.reactivex.rxjava3.functions.Consumer

object ConfigFileSubscriber : Consumer<RemoteResource> {

    fun loadConfigFile(configFile: RemoteResource) {
        ConfigSettingsProvider.loadConfig(configFile)?.let { updatedConfig ->
            ConfigSettingsProvider.config = updatedConfig
        }
    }

    override fun accept(configFile: RemoteResource) {
        loadConfigFile(configFile)
    }

}
