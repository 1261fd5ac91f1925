package storage

import api.Service

/** The store of content the settings panels read, fetched through [service]. */
class ContentStore(val service: Service)
