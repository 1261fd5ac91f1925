/*
 * Sets a Panel's lateinit contentStore; call it before the panel reads that field.
 */
package app.settings

import storage.ContentStore

object PanelInjector {
    @JvmStatic
    fun injectContentStore(instance: Panel, contentStore: ContentStore) {
        instance.contentStore = contentStore
    }
}
