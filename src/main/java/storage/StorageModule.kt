/*
 * Wraps the given API service in a new ContentStore each call.
 */
package storage

import api.Service

/** Builds the [ContentStore]. */
class StorageModule {
    fun provideContentStore(service: Service): ContentStore = ContentStore(service)
}
