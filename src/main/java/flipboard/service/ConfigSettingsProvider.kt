/*
 * Holds the current app config and loads it lazily on first read from the local copy of the config
 * table. On later file changes, ConfigFileSubscriber parses the file again and passes the result
 * to the setter. Parsing first tries a processed cache file, which is valid only while the file's
 * last-modified header matches a stored timestamp. Otherwise it parses the raw JSON, merges the
 * entries for this device type over the top-level ones, mirrors the mapped boolean flags into
 * global preferences, and builds the setting. The processed result is then written back on an IO
 * thread.
 */
package flipboard.service

import ads.ErrorReporter
import flipboard.model.ConfigSetting
import json.ItemDebugger
import json.TypeReference
import rx.NoOpObserver
import rx.Subject
import io.reactivex.rxjava3.core.Observable
import app.util.CollectionUtils
import app.util.subscribeOnIo
import java.io.File

object ConfigSettingsProvider {

    /**
     * Guards the lazy first load so that concurrent readers do not parse the file twice or
     * subscribe twice.
     */
    private val lock = Object()

    private var currentConfig: ConfigSetting? = null

    private var configChangesSubscribed = false

    var config: ConfigSetting
        get() = synchronized(lock) {
            currentConfig ?: run {
                val configFile = FlipboardManager.instance.getTableHandler("config.json")
                // The flag limits the change subscription to one, even when the first load fails
                // and later reads retry parsing.
                if (!configChangesSubscribed) {
                    configChangesSubscribed = true
                    configFile.changes.doOnNext(ConfigFileSubscriber).subscribe()
                }
                // A parsed value is cached and emitted. On failure, an empty default is returned
                // and reported but not cached, so the next read tries again.
                parseConfigFile(configFile)?.also { file -> updateConfig(file) } ?: ConfigSetting().also {
                    ErrorReporter.report(
                        IllegalStateException("Didn't have a valid config.json at launch")
                    )
                }
            }
        }
        set(updatedConfig) = updateConfig(updatedConfig)

    /**
     * Receives every non-null value stored through updateConfig.
     */
    val configFlow: Subject<ConfigSetting> = Subject()

    private fun updateConfig(updatedConfig: ConfigSetting?) {
        currentConfig = updatedConfig
        updatedConfig?.let { configFlow.onNext(it) }
    }


    fun loadConfig(configFile: RemoteResource): ConfigSetting? = parseConfigFile(configFile)

    private fun parseConfigFile(configFile: RemoteResource): ConfigSetting? {
        val processedFilePath = "${configFile.file.absolutePath}_processed"
        val processedFile = File(processedFilePath)

        val lastModified = configFile.getCacheHeaders().second // last modified header
        val lastModifiedFromPrefs = FlipboardManager.instance.prefs.getString("pref_key_config_json_last_modified_timestamp", null)

        // if we have a processed file for the current config version, return it
        if (lastModified == lastModifiedFromPrefs && processedFile.exists()) {
            // If the cache read yields null, the method falls through and reprocesses the raw
            // file.
            ItemDebugger.readJson(processedFile, ConfigSetting::class.java)?.let { return it }
        }

        // otherwise we either are just processing a new file or something went wrong during the previous processing,
        // therefore we have to process the config ourselves
        val fileBytes = configFile.readLocalBytes()
        val map = try {
            ItemDebugger.parseJson<MutableMap<String, Any>>(fileBytes, object : TypeReference<MutableMap<String, Any>>() {}.type) ?: return null
        } catch (e: Exception) {
            return null
        }

        val idiom = FlipboardManager.instance.deviceType
        // idioms
        if (map.containsKey("idioms")) {
            val idioms = CollectionUtils.getMap(map, "idioms")
            if (idioms.containsKey(idiom)) {
                val idiomMap = CollectionUtils.getMap(idioms, idiom)
                map.putAll(idiomMap)
                map.remove("idioms")
            }
        }

        // Every mapped flag is written, so a flag that is missing or not a boolean is stored as
        // false.
        GlobalPrefs.getGlobalSharedPrefs().edit().also { prefs ->
            ConfigSetting.booleanConfigFlagsToSharedPrefMap.entries.forEach { (configFlagKey, sharedPrefKey) ->
                prefs.putBoolean(sharedPrefKey, map[configFlagKey] as? Boolean ?: false)
            }
            prefs.apply()
        }

        // round-trip the map through JSON to build the ConfigSetting
        val json = ItemDebugger.toJson(map)
        
        val configSetting = ItemDebugger.fromJson(json, ConfigSetting::class.java)

        configSetting?.let {
            // The timestamp is saved only after writeJson returns. If the write throws, the old
            // timestamp stays and the next parse reprocesses the raw file.
            Observable.just(processedFile)
                .subscribeOnIo()
                .doOnNext {
                    ItemDebugger.writeJson(configSetting, processedFile)
                    FlipboardManager.instance.prefs.edit()
                        .putString("pref_key_config_json_last_modified_timestamp", configFile.getCacheHeaders().second)
                        .apply()
                }
                .doOnError(ConfigErrorHandler)
                .subscribe(NoOpObserver())
        }
        return configSetting
    }

}
