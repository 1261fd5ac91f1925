package flipboard.io

import flipboard.service.Section
import java.util.concurrent.ConcurrentHashMap

/**
 * The sections the app has in hand, by remote id, so that every screen showing a section gets the
 * same instance (the user's own sections and any other section opened).
 */
object SectionStorage {

    private val sections = ConcurrentHashMap<String, Section>()
    private val subscribed = ConcurrentHashMap.newKeySet<String>()

    /** Keeps [section]; [isSubscribed] when it is one of the user's own sections. */
    @JvmStatic
    fun register(section: Section, isSubscribed: Boolean) {
        val remoteId = section.remoteId
        sections[remoteId] = section
        if (isSubscribed) {
            subscribed.add(remoteId)
        } else {
            subscribed.remove(remoteId)
        }
    }

    @JvmStatic
    fun unregister(section: Section) {
        val remoteId = section.remoteId
        if (sections[remoteId] === section) {
            sections.remove(remoteId)
            subscribed.remove(remoteId)
        }
    }

    /** Keeps [section] under its current remote id, as one of the user's sections if it was. */
    @JvmStatic
    fun save(section: Section) {
        register(section, section.remoteId in subscribed)
    }

    /** Forgets every section. */
    @JvmStatic
    fun clear() {
        sections.clear()
        subscribed.clear()
    }

    /** The section kept under [remoteId], if any. */
    @JvmStatic
    fun find(remoteId: String): Section? = sections[remoteId]
}
