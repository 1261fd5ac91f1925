/*
 * Has the given StorageModule build a ContentStore for the service.
 */
package storage

import api.Service

object ContentStoreFactory {
    @JvmStatic
    fun provideContentStore(module: StorageModule, service: Service): ContentStore = module.provideContentStore(service)
}
