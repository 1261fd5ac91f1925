package data

import flipboard.service.FlipboardManager

/** Resolves a service's id to the name the server's services list gives it. */
class Data {
    fun serviceName(serviceId: String): String = FlipboardManager.instance.getConfigService(serviceId)?.name ?: serviceId
}
