package sectioncover

import api.Service

/** Holds the entry point through which the section cover reaches the API service. */
class SectionCover {
    /** The API service, from the application component. */
    interface SubscribeServiceProvider {
        fun service(): Service
    }
}
