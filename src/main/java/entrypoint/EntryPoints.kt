package entrypoint

import storage.ContentStore

/** Holds the app's entry points into its application component. */
class EntryPoints {
    /** The content store, for code the component does not inject. */
    interface SingletonEntryPoint {
        fun contentStore(): ContentStore
    }
}
