/*
 * Loads the service list from the services.json table and keeps two lookups: services by id and
 * services by content domain URL. The init block parses the local copy once, then subscribes to
 * the resource's change stream so that each emission parses again and replaces both maps together.
 * Services whose id is in the exclusion list never enter either map. Until a parse succeeds the
 * maps are null, and the public getters return empty maps instead.
 */
package flipboard.service

import flipboard.model.ConfigService
import flipboard.model.ConfigServices
import io.reactivex.rxjava3.functions.Consumer
import json.ItemDebugger as JsonSerializationWrapper

object ConfigServiceRegistry {
    private val excludedIds = listOf("apple", "facebook", "googleplus")
    /**
     * Null until the first successful parse, then replaced whole on every later parse.
     */
    private var servicesById: Map<String, ConfigService>? = null
    private var servicesByDomain: Map<String, ConfigService>? = null

    @JvmStatic
    val excludeAppleXXX: List<String>
        get() = excludedIds

    @JvmStatic
    val ids: Map<String, ConfigService>
        get() = servicesById ?: emptyMap()

    @JvmStatic
    val domains: Map<String, ConfigService>
        get() = servicesByDomain ?: emptyMap()

    private object ConfigServicesLoader : Consumer<RemoteResource> {
        override fun accept(change: RemoteResource) {
            ConfigServiceRegistry.parseServices(change)
        }
    }

    init {
        val services = FlipboardManager.instance.getTableHandler("services.json")
        parseServices(services)
        services.changes.doOnNext(ConfigServicesLoader).subscribe()
    }

    private fun parseServices(remoteResource: RemoteResource) {
        // A missing local file or unparseable JSON returns early, so the maps from the previous
        // parse stay in place.
        val bytes = remoteResource.readLocalBytes() ?: return
        val configServices = JsonSerializationWrapper.fromJsonBytes(bytes, ConfigServices::class.java)
                ?: return
        val map = LinkedHashMap<String, ConfigService>()
        val hashMap = LinkedHashMap<String, ConfigService>()
        for (configService in configServices.services) {
            if (excludeAppleXXX.contains(configService.id)) {
                continue
            }
            map[configService.id] = configService
            // If two services list the same domain, the later one in the list overwrites the
            // earlier entry.
            configService.contentDomainURLs?.forEach { hashMap[it] = configService }
        }
        servicesById = map
        servicesByDomain = hashMap
    }


}
