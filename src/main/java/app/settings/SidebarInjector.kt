/*
 * Sets a Sidebar's lateinit contentStore; call it before the sidebar reads that field.
 */
package app.settings

import storage.ContentStore

object SidebarInjector {
    @JvmStatic
    fun injectContentStore(instance: Sidebar, contentStore: ContentStore) {
        instance.contentStore = contentStore
    }
}
