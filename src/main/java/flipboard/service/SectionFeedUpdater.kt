package flipboard.service

import app.util.Observer
import app.variant.VariantFlags
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.util.Logger
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import json.ItemDebugger
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.ConcurrentHashMap

/**
 * Loads the items of sections from the server's feed stream and hands them to the sections: a
 * load emits [Section.SectionEvent.Started], one Item event per item, then Done (or Failed), and
 * tells the section's observers IN_PROGRESS true, then false (EXCEPTION before it on failure).
 * The stream gives, for each section, its items and then a "metadata" entry with the next page key.
 */
object SectionFeedUpdater {

    private val log = Logger.create("feed")

    /** Items asked for per section and page. */
    private const val PAGE_SIZE = 30

    /** Sections being loaded now, by remote id; a section loads once at a time. */
    private val loading = ConcurrentHashMap.newKeySet<String>()

    /**
     * Loads [section] from its first page, or its next page with [loadMore] (nothing when the feed
     * has ended). [userInitiated] tells the server the user asked for it (else it is an automatic
     * refresh).
     */
    @JvmStatic
    fun refreshSection(section: Section, loadMore: Boolean, userInitiated: Boolean) {
        refreshSections(listOf(section), userInitiated, loadMore, PAGE_SIZE, emptyList(), emptySet(), null)
    }

    /**
     * Loads [sections] in one request, [limit] items each (no limit when 0 or less), the sections
     * in [coverSectionIds] as cover sections of the home feed. Sections in [skipIds], and sections
     * already loading, are left out. [observer] is added to each section loaded, to follow it.
     */
    @JvmStatic
    fun refreshSections(
        sections: List<Section>,
        userInitiated: Boolean,
        loadMore: Boolean,
        limit: Int,
        coverSectionIds: List<String>,
        skipIds: Set<String>,
        observer: Observer<Section, Section.Message, Any?>?,
    ) {
        val toLoad = sections.filter { section ->
            section.remoteId !in skipIds && !section.isStatic && !(loadMore && section.isEndOfFeed) && loading.add(section.remoteId)
        }
        if (toLoad.isEmpty()) {
            return
        }
        for (section in toLoad) {
            observer?.let { section.addObserver(it) }
            section.notifyObservers(Section.Message.IN_PROGRESS, true)
            section.eventBus.emit(Section.SectionEvent.Started(section, loadMore))
        }
        val pageKey = if (loadMore) toLoad.first().pageKey else null
        val ids = toLoad.joinToString(",") { it.remoteId }
        val api = FlipboardManager.instance.flapClient.client
        val request = if (coverSectionIds.isEmpty()) {
            api.updateFeed(ids, limit, pageKey, VariantFlags.isNgl)
        } else {
            api.updateFeed(ids, !userInitiated, limit, coverSectionIds.joinToString(","), VariantFlags.isNgl, emptyMap(), ByteArray(0).toRequestBody(null))
        }
        request
            .subscribeOn(Schedulers.io())
            .map { body -> body.use { readPages(it.byteStream(), toLoad) } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ pages ->
                for (section in toLoad) {
                    apply(section, pages[section.remoteId], loadMore)
                }
            }, { error ->
                log.warning("loading %s failed: %s", ids, error.message)
                for (section in toLoad) {
                    loading.remove(section.remoteId)
                    section.notifyObservers(Section.Message.EXCEPTION, error as? Exception ?: RuntimeException(error))
                    section.notifyObservers(Section.Message.IN_PROGRESS, false)
                    section.eventBus.emit(Section.SectionEvent.Failed(section, error))
                }
            })
    }

    /** One section's part of the stream: its items and the metadata entry that ended them. */
    private class Page(val items: MutableList<FeedItem> = ArrayList(), var metadata: FeedItem? = null)

    private fun readPages(stream: java.io.InputStream, sections: List<Section>): Map<String, Page> {
        val pages = HashMap<String, Page>()
        var pending = Page()
        ItemDebugger.fromJsonStreaming(stream, FeedItem::class.java).use { reader ->
            for (item in reader) {
                if (item.isMetadata) {
                    // The items read since the last metadata entry belong to the section it names.
                    val remoteId = sections.firstOrNull { Section.sameRemoteId(it.remoteId, item.sectionID) }?.remoteId
                        ?: sections.first().remoteId
                    pending.metadata = item
                    pages[remoteId] = pending
                    pending = Page()
                } else {
                    pending.items.add(item)
                }
            }
        }
        // A stream without metadata entries holds the items of a single section.
        if (pending.items.isNotEmpty() && sections.size == 1 && pages.isEmpty()) {
            pages[sections.first().remoteId] = pending
        }
        return pages
    }

    private fun apply(section: Section, page: Page?, loadMore: Boolean) {
        loading.remove(section.remoteId)
        val metadata = page?.metadata
        val items = page?.items.orEmpty()
        metadata?.section?.let { adoptSectionLink(section, it) }
        metadata?.sidebarGroups?.let { section.setSidebarGroups(it) }
        if (loadMore) {
            section.addItems(items)
        } else {
            section.replaceItems(items)
        }
        section.pageKey = metadata?.pageKey
        section.isEndOfFeed = metadata == null || metadata.neverLoadMore || metadata.pageKey == null
        section.setLastFetchTime(System.currentTimeMillis())
        section.setNeedsRefresh(false)
        val error = metadata?.errormessage
        if (error != null && metadata?.action == "relogin") {
            section.eventBus.emit(Section.SectionEvent.Message(section, error))
        }
        if (error != null && items.isEmpty()) {
            section.notifyObservers(Section.Message.EXCEPTION, RuntimeException(error))
            section.notifyObservers(Section.Message.IN_PROGRESS, false)
            section.eventBus.emit(Section.SectionEvent.Failed(section, RuntimeException(error)))
        } else {
            section.notifyObservers(Section.Message.IN_PROGRESS, false)
            section.eventBus.emit(Section.SectionEvent.Done(section))
        }
        // A change made on the server (another device) moved the user's revision: sync down.
        metadata?.revision?.let { FlipboardManager.instance.user.checkRevision(it) }
    }

    /**
     * What the feed tells of the section itself: its title and type, for a section made from a link
     * without them (a subscribed one is synced again with them), its service (a section made from
     * its id alone is taken for one of the app's own), a magazine's target and owner, and the
     * section's description and its author's name (a magazine's owner, which its info sheet shows).
     */
    private fun adoptSectionLink(section: Section, link: FeedSectionLink) {
        val meta = section.meta
        val title = meta.title ?: link.title
        val feedType = meta.feedType ?: link.feedType
        val service = link.service ?: meta.service
        val target = link.magazineTarget ?: meta.magazineTarget
        val owner = link.ownerid ?: link.userID ?: meta.userid
        val ownerName = link.authorDisplayName ?: meta.authorDisplayName
        val description = link.description ?: meta.description
        if (title == meta.title && feedType == meta.feedType && service == meta.service && target == meta.magazineTarget && owner == meta.userid &&
            ownerName == meta.authorDisplayName && description == meta.description) {
            return
        }
        val described = title != meta.title || feedType != meta.feedType
        meta.title = title
        meta.feedType = feedType
        meta.service = service
        meta.magazineTarget = target
        meta.userid = owner
        meta.authorDisplayName = ownerName
        meta.description = description
        section.saveChanges()
        // The section's screen shows it again (its title, the owner's buttons).
        section.eventBus.emit(Section.SectionEvent.Changed(section))
        if (described && section.isSubscribed) {
            FlipboardManager.instance.user.mutateUserState(null)
        }
    }
}
