package flipboard.service

import app.util.ObservableBase
import app.util.Observer
import com.flipboard.data.models.ValidSectionLink
import flipboard.model.AdHints
import flipboard.model.AdMetricValues
import flipboard.model.FeedItem
import flipboard.model.FeedReason
import flipboard.model.FeedSectionLink
import flipboard.model.BoardsResponse
import flipboard.model.ContentDrawerListItemSection
import flipboard.model.Image
import flipboard.model.Metric
import flipboard.model.NglFeedConfig
import flipboard.model.SearchResultItem
import flipboard.model.SidebarGroup
import flipboard.model.TocSection
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.concurrent.CopyOnWriteArrayList
import json.ItemDebugger
import rx.Optional
import rx.Subject

/**
 * One feed the user can open or follow: a topic, magazine, profile, board, service feed... It is
 * known by its remote id (the server's id; "auth/x" and "x" name the same section), holds the
 * items loaded so far and its [meta] data, and announces loading and changes on its buses.
 * A subscribed section is stored in the users database as its [meta] ("descriptor") and position.
 */
class Section(remoteId: String, feedType: String?, title: String?, service: String?, imageUrl: String?, isPrivate: Boolean) :
    ObservableBase<Section, Section.Message, Any?>() {

    /** The data of this section that is stored and sent to the server. */
    @get:JvmName("metaValue")
    @set:JvmName("metaValue")
    var meta: Meta = Meta().also {
        it.remoteid = remoteId
        it.feedType = feedType
        it.title = title
        it.service = service ?: SERVICE_APP
        it.imageURL = imageUrl
        it.isPrivate = isPrivate
    }

    /** The database row id; 0 or less until the section is stored. */
    var id: Int = 0

    /** The place of this section in the user's list. */
    var position: Int = 0

    private val itemList: MutableList<FeedItem> = CopyOnWriteArrayList()

    private val loadEvents = Subject<SectionEvent>()
    private val lastLoadEvent = BehaviorSubject.create<SectionEvent>()
    private val itemEvents = Subject<SectionItemEvent>()
    private val updateListeners: MutableList<Observer<Section, UpdateType, Any?>> = CopyOnWriteArrayList()
    private var sidebarGroupList: List<SidebarGroup> = emptyList()

    private var subscribed = false
    private var internal = false
    private var refreshNeeded = false
    private var fetchTime = 0L
    private var searchQuery: String? = null
    private var sectionExtras: Map<String, Any?>? = null

    val isSubscribed: Boolean
        get() = subscribed

    /** Kept by the session for itself (home, notifications); never synced. */
    val isInternal: Boolean
        get() = internal
    val needsRefresh: Boolean
        get() = refreshNeeded
    val lastFetchTime: Long
        get() = fetchTime
    val query: String?
        get() = searchQuery
    val extras: Map<String, Any?>?
        get() = sectionExtras

    /** True while a load of the items has started and not yet ended. */
    @Volatile
    private var loading = false
    val isLoading: Boolean get() = loading

    /** The sidebar groups the server sent with the feed. */
    val sidebar: List<SidebarGroup> get() = sidebarGroupList

    /** The section as the JSON explorer shows it: its table-of-contents entry, its meta and its items. */
    val rawData: Map<String, Any?> get() = mapOf("section" to getTocSection(), "meta" to meta, "items" to itemList)

    /** Set by whoever loads the feed when the server has no more items. */
    var isEndOfFeed: Boolean = false

    /** The key the next page of items is requested with; null before the first load and at the end. */
    var pageKey: String? = null

    /** The items of the first page replace those loaded before (a fresh load, not more). */
    fun replaceItems(newItems: List<FeedItem>) {
        itemList.clear()
        addItems(newItems)
    }

    /** True after hidden items were filtered again, so hidden rows may be shown again. */
    private var restorable = false
    val hasRestorableItems: Boolean
        get() = restorable

    var isBlocked: Boolean
        get() = meta.blocked
        set(value) {
            meta.blocked = value
            changed()
        }

    private var referringAdId = 0
    private var referringAdInfo: Any? = null
    private var referringAdSectionId: String? = null
    private var referringAdMetricValues: AdMetricValues? = null

    constructor(tocSection: TocSection) : this(
        tocSection.remoteid, tocSection.feedType, tocSection.title, tocSection.service, tocSection.imageURL, false
    ) {
        meta.userid = tocSection.userid
        if (tocSection is BoardsResponse.Board) {
            meta.boardId = tocSection.boardId
            meta.rootTopic = tocSection.rootTopic?.remoteid
        }
    }

    constructor(link: FeedSectionLink) : this(link.remoteid, link.feedType, link.title, link.service, null, false) {
        meta.userid = link.userID
        meta.authorUsername = link.username ?: link.authorUsername
        meta.authorDisplayName = link.authorDisplayName
        meta.isFollowingAuthor = link.isFollowingAuthor
    }

    constructor(link: ValidSectionLink) : this(link.remoteId, link.feedType, link.title, link.service, null, false) {
        meta.userid = link.userID
        meta.authorUsername = link.username
    }

    /** The profile section of a signed-in account. */
    constructor(account: Account) : this(
        userSectionId(account.getUserId()), FEED_TYPE_PROFILE, account.getName(), account.getService(),
        account.getProfileImage(), false
    ) {
        meta.userid = account.getUserId()
        meta.authorUsername = account.getScreenName()
        meta.authorDisplayName = account.getName()
    }

    constructor(item: SearchResultItem) : this(item.remoteid.toString(), item.feedType, item.title, item.service, item.imageURL, false)

    /** A section of the content drawer (first launch topics among them). */
    constructor(item: ContentDrawerListItemSection, title: String? = item.title) :
        this(item.remoteid, item.feedType, title, item.service, item.imageURL, false)

    /**
     * A section that shows [item] (a status or group) with [openedItem] as its first item. It is made
     * here, not loaded from the server: its load has ended with the items it holds.
     */
    constructor(item: FeedItem, openedItem: FeedItem) : this(item.id, item.type, item.title, item.service, null, false) {
        val children = item.items
        itemList.addAll(if (children.isNullOrEmpty()) listOf(openedItem) else children)
        meta.itemWrapper = true
        meta.isStatic = true
        isEndOfFeed = true
        loadEvents.emit(SectionEvent.Done(this))
    }

    /** A section that is not loaded from the server: it shows the [items] it is given. */
    constructor(sectionId: String, service: String?, title: String, items: List<FeedItem>, sidebarGroups: List<SidebarGroup>?) :
        this(sectionId, null, title, service, null, false) {
        itemList.addAll(items)
        sidebarGroupList = sidebarGroups ?: emptyList()
        meta.isStatic = true
    }

    // ---------------------------------------------------------------- identity

    @get:JvmName("remoteIdValue")
    val remoteId: String
        get() = meta.remoteid!!

    fun remoteId(): String = remoteId

    fun getRemoteId(): String = remoteId

    /** The id feeds are requested with; the same as the remote id. */
    @get:JvmName("sectionIdValue")
    val sectionId: String
        get() = remoteId

    fun getSectionId(): String = remoteId
    val feedId: String
        get() = remoteId
    val pageId: String
        get() = remoteId
    val topicId: String
        get() = remoteId

    var title: String?
        get() = meta.title
        set(value) {
            meta.title = value
        }

    val service: String
        get() = meta.service ?: SERVICE_APP
    val imageUrl: String?
        get() = meta.imageURL
    val feedType: String?
        get() = meta.feedType

    fun getType(): String? = feedType

    val isPrivate: Boolean
        get() = meta.isPrivate

    val partnerId: String?
        get() = meta.partnerId
    val boardId: String?
        get() = meta.boardId

    /** The user this section belongs to (its author, owner or profile user). */
    val userId: String?
        get() = meta.userid
    val ownerId: String?
        get() = meta.userid
    val ownerName: String?
        get() = meta.authorDisplayName

    fun authorName(): String? = meta.authorDisplayName

    val sourceIdentifier: String?
        get() = meta.sourceURL
    val sourceName: String?
        get() = meta.authorDisplayName ?: title

    fun getAuthorService(): String = service

    fun getAdId(): Int = referringAdId

    fun getAdType(): String? = referringAdInfo?.toString()

    fun getReferringSectionId(): String? = referringAdSectionId

    fun getMeta(): Meta = meta

    /** The same data as [meta], under the names callers use for it. */
    fun getDescriptor(): Meta = meta
    val metadata: Meta
        get() = meta
    val feedMetadata: Meta
        get() = meta
    val info: Meta
        get() = meta
    val feedSection: Meta
        get() = meta
    val sectionConfig: Meta
        get() = meta

    val nglFeedConfig: NglFeedConfig?
        get() = meta.nglFeedConfig
    val feedConfig: NglFeedConfig?
        get() = meta.nglFeedConfig

    val adMetricValues: AdMetricValues?
        get() = referringAdMetricValues

    /** This section in the form the user state keeps on the server. */
    fun getTocSection(): TocSection = TocSection().also {
        it.remoteid = remoteId
        it.feedType = feedType
        it.title = title
        it.service = service
        it.imageURL = imageUrl
        it.userid = meta.userid
    }

    /** The key of this section's author link, see [linkFor]. */
    fun linkKey(): String? = meta.userid

    /** Two sections are the same when their remote ids are. */
    fun isSameSection(other: Section?): Boolean = other != null && sameRemoteId(remoteId, other.remoteId)

    fun debugName(): String = "${title ?: ""} ($remoteId)"

    override fun toString(): String = "Section(${debugName()})"

    // ---------------------------------------------------------------- kinds

    val isMagazine: Boolean
        get() = feedType == FEED_TYPE_MAGAZINE
    val isMagazineFeed: Boolean
        get() = isMagazine
    val isMagazineSection: Boolean
        get() = isMagazine

    val isTopic: Boolean
        get() = feedType == FEED_TYPE_TOPIC
    val isTopicFeed: Boolean
        get() = isTopic

    fun isTopicSection(): Boolean = isTopic

    fun hasTopic(): Boolean = meta.rootTopic != null

    fun isRootTopicHidden(): Boolean = meta.rootTopicHidden

    val isProfile: Boolean
        get() = feedType == FEED_TYPE_PROFILE
    val isProfileFeed: Boolean
        get() = isProfile
    val isUserFeed: Boolean
        get() = isProfile

    /** A section of one author, which can be followed as a person. */
    fun isAuthorSection(): Boolean = isProfile && meta.userid != null

    fun isBoard(): Boolean = feedType == FEED_TYPE_BOARD || meta.boardId != null

    val isPackage: Boolean
        get() = feedType == FEED_TYPE_PACKAGE
    val isGroup: Boolean
        get() = feedType == FEED_TYPE_GROUP
    val isCommunityGroup: Boolean
        get() = isGroup
    val isCommunityFeed: Boolean
        get() = isGroup

    fun isCommunity(): Boolean = isGroup

    fun getCommunity(): Meta = meta

    fun isCoverStories(): Boolean = sameRemoteId(remoteId, COVER_STORIES_ID)

    val isCoverStory: Boolean
        get() = isCoverStories()

    /** This is the user's notifications section, whose notifications can be set up. */
    fun hasNotificationOptions(): Boolean = sameRemoteId(remoteId, HOME_ID)

    val isPrivateSection: Boolean
        get() = isPrivate

    /** A user's profile feed. */
    val isUserSection: Boolean
        get() = isProfile

    /** The user's own content section (what they flipped and posted). */
    val isContentSection: Boolean
        get() = FlipboardManager.instance.user.getContentSection()?.let { isSameSection(it) } == true

    /** Sections the app keeps for itself; they are never synced or fetched as subscriptions. */
    fun isLocalOnly(): Boolean = isInternal

    /** Sections of other services need the user's account on that service. */
    fun needsAccount(): Boolean = service != SERVICE_APP

    /** Whether the feed offers to share the section (the server marks it shareable). */
    fun shareSection(): Boolean = meta.canShare

    /**
     * After the magazine section changed, the user's entry for it (when the user has one) takes
     * the section's title and description.
     */
    fun updateMagazine() {
        val user = FlipboardManager.instance.user
        val magazine = user.findMagazineByTarget(meta.magazineTarget) ?: return
        meta.title?.let { magazine.title = it }
        meta.description?.let { magazine.description = it }
        user.replaceMagazine(magazine)
    }

    val isPersonalizable: Boolean
        get() = isTopic && !isLocaleTopic
    val isPersonalized: Boolean
        get() = meta.personalized
    val isSponsored: Boolean
        get() = meta.sponsoredAuthor != null
    val isAdEligible: Boolean
        get() = !meta.adsDisabled
    val supportsLessLikeThis: Boolean
        get() = isTopic || isProfile
    val isCurated: Boolean
        get() = meta.curated
    val isStatic: Boolean
        get() = meta.isStatic

    /** Made by the app rather than loaded from the server (see [isStatic]); it can't be followed. */
    val isSyntheticSection: Boolean
        get() = isStatic
    val isItemWrapper: Boolean
        get() = meta.itemWrapper
    val isLocked: Boolean
        get() = meta.locked
    val isUnlocked: Boolean
        get() = meta.unlocked
    val isSearchResult: Boolean
        get() = meta.searchResult
    val isLocaleTopic: Boolean
        get() = meta.localeTopic
    val isPicker: Boolean
        get() = meta.picker
    val isPublisher: Boolean
        get() = meta.publisher
    val isCover: Boolean
        get() = isCoverStories()
    val showsFeedHeader: Boolean
        get() = meta.showsFeedHeader
    val isDataLoaded: Boolean
        get() = itemList.isNotEmpty()

    fun hasEndOfFeedMessage(): Boolean = meta.endOfFeedMessage != null

    // ---------------------------------------------------------------- the user and this section

    val isFollowing: Boolean
        get() = isSubscribed

    fun isFollowingAuthor(): Boolean = meta.isFollowingAuthor

    fun isFollowedBy(user: UserSession2): Boolean = user.isSubscribed(this)

    /** The user made this section: it is their magazine or their own profile. */
    fun isOwnedBy(user: UserSession2): Boolean =
        (meta.userid != null && meta.userid == user.uid) || (isMagazine && user.isOwnMagazine(this))

    val isOwnedByUser: Boolean
        get() = isOwnedBy(FlipboardManager.instance.user)
    val isCurrentUserSection: Boolean
        get() = isOwnedByUser
    val isOwnedMagazine: Boolean
        get() = isMagazine && isOwnedByUser

    fun isOwnSection(): Boolean = isOwnedByUser

    val isOwnProfile: Boolean
        get() = isProfile && isOwnedByUser

    @JvmName("checkOwnProfile")
    fun isOwnProfile(): Boolean = isOwnProfile

    /** Whether [feedId] names this section. */
    fun matchesFeedId(feedId: String?): Boolean = sameRemoteId(remoteId, feedId)

    /** Others' profiles and magazines may be reported. */
    fun canReportVisibility(): Boolean = isUserContent() && !isOwnedByUser

    /** Profiles and magazines: sections users make. */
    fun isUserContent(): Boolean = isProfile || isMagazine

    /** The profile link of the user this section belongs to. */
    val userProfile: FeedSectionLink?
        get() = meta.profileSectionLink

    /** The author of this section is muted by the user. */
    fun isHidden(): Boolean = isMuted

    val isFollowed: Boolean
        get() = isSubscribed

    @JvmName("checkFollowed")
    fun isFollowed(): Boolean = isFollowed

    /** The user may add this section to their list. */
    val isSubscribable: Boolean
        get() = !isInternal && !isCoverStories() && !isSubscribed
    val isAddable: Boolean
        get() = isSubscribable

    /** Sections of another service need the user's account there. */
    fun isAccessibleBy(user: UserSession2): Boolean = !needsAccount() || user.hasAccount(service)

    fun isUnsubscribable(user: UserSession2): Boolean = !isCoverStories() && isFollowedBy(user)

    /** Others' sections the user can see may be followed. */
    fun isFollowable(user: UserSession2): Boolean = !isInternal && !isStatic && !isOwnedBy(user) && isVisibleTo(user)

    val isEditable: Boolean
        get() = isEditableBy(FlipboardManager.instance.user)

    /** Sections that cannot be switched from their title. */
    val isDropArrowHidden: Boolean
        get() = isInternal || isStatic

    /** The item layout density chosen for this section, if any. */
    val layoutDensity: String?
        get() = meta.prominenceOverrideType

    /** Owners and contributors may post into a magazine. */
    fun isEditableBy(user: UserSession2): Boolean = isMagazine && (isOwnedBy(user) || user.isContributorSection(this))

    /** Private sections are shown only to their owner. */
    fun isVisibleTo(user: UserSession2): Boolean = !isPrivate || isOwnedBy(user)

    val isMuted: Boolean
        get() = meta.userid?.let { FlipboardManager.instance.user.isAuthorMuted(it) } ?: false

    // ---------------------------------------------------------------- items

    val items: List<FeedItem>
        get() = itemList
    val feedItems: List<FeedItem>
        get() = itemList

    fun findItemById(id: String?): FeedItem? = itemList.firstOrNull { it.id == id }

    fun getItemById(id: String?): FeedItem? = findItemById(id)

    fun getCoverItem(): FeedItem? = itemList.firstOrNull()

    fun containsItem(item: FeedItem): Boolean = itemList.any { it.id == item.id }

    fun addItems(newItems: List<FeedItem>) {
        itemList.addAll(newItems)
        for (item in newItems) {
            loadEvents.emit(SectionEvent.Item(this, item))
        }
    }

    fun removeItem(item: FeedItem) {
        if (itemList.remove(item)) {
            changed()
        }
    }

    /** Items the user hid, or whose author or source they muted, are not shown. */
    fun isHidden(item: FeedItem): Boolean = FlipboardManager.instance.user.isItemHidden(item, true)

    /** Called after the user's mutes changed: hidden rows are checked again. */
    fun refilterItems() {
        restorable = true
        changed()
    }

    /** The groups of this section's sidebar (profile metrics and the like). */
    fun sidebarGroups(): Observable<List<SidebarGroup>> = Observable.just(sidebarGroupList)

    /** Takes the sidebar groups the server sent with the feed. */
    fun setSidebarGroups(groups: List<SidebarGroup>) {
        sidebarGroupList = groups
    }

    /** The metric of [type] (such as "follower") among the sidebar groups; empty when none has it. */
    fun getMetricObservable(type: String): Observable<Optional<Metric>> = sidebarGroups().map { groups ->
        Optional(groups.asSequence().flatMap { it.metrics.orEmpty().asSequence() }.firstOrNull { it.type == type })
    }

    // ---------------------------------------------------------------- state set by the session

    /** Marks this section as one the user picked (at the first launch); kept with its stored data. */
    fun setSelected(selected: Boolean) {
        meta.selected = selected
    }

    fun setSubscribed(subscribed: Boolean) {
        this.subscribed = subscribed
    }

    fun setInternal(internal: Boolean) {
        this.internal = internal
    }

    fun setNeedsRefresh(refresh: Boolean) {
        refreshNeeded = refresh
    }

    fun setLastFetchTime(time: Long) {
        fetchTime = time
    }

    fun setQuery(query: String?) {
        searchQuery = query
    }

    fun setExtras(extras: Map<String, Any?>?) {
        sectionExtras = extras
    }

    fun setReferringAdId(adId: Int) {
        referringAdId = adId
    }

    fun setReferringAdInfo(info: Any?) {
        referringAdInfo = info
    }

    fun setReferringAdSectionId(sectionId: String?) {
        referringAdSectionId = sectionId
    }

    fun setReferringAdMetricValues(values: AdMetricValues?) {
        referringAdMetricValues = values
    }

    /** Stores the changed [meta] of a subscribed section and tells everyone showing it. */
    fun saveChanges() {
        meta.modified = true
        val user = FlipboardManager.instance.user
        if (user.findSectionByRemoteId(remoteId) === this) {
            user.saveSectionPosition(this)
        }
        changed()
    }

    private fun changed() {
        sectionEventBus.emit(SectionEvent.Changed(this))
    }

    // ---------------------------------------------------------------- events

    /** Loading events of this section: Started, one Item per item, Done or Failed, Message. */
    val eventBus: Subject<SectionEvent>
        get() = loadEvents

    /** The latest loading event first, then the ones after it. */
    val stickyEvents: Observable<SectionEvent>
        get() = lastLoadEvent

    val itemEventBus: Subject<SectionItemEvent>
        get() = itemEvents

    init {
        loadEvents.events().subscribe { event ->
            lastLoadEvent.onNext(event)
            if (event is SectionEvent.Started) {
                loading = true
            }
            // A finished load (done or failed) ends the update the listeners wait for.
            if (event is SectionEvent.Done || event is SectionEvent.Failed) {
                loading = false
                for (listener in updateListeners) {
                    listener.update(this, UpdateType.END_UPDATE, null)
                }
            }
        }
    }

    /** Listeners told how an update of the items goes (see [UpdateType]). */
    fun addListener(listener: Observer<Section, UpdateType, Any?>) {
        updateListeners.add(listener)
    }

    fun removeListener(listener: Observer<Section, UpdateType, Any?>) {
        updateListeners.remove(listener)
    }

    /** What observers of a section are told while it is refreshed. */
    enum class Message {
        IN_PROGRESS,
        EXCEPTION,
    }

    enum class UpdateType {
        END_UPDATE,
    }

    sealed class SectionEvent(val section: Section) {
        class Loaded(section: Section) : SectionEvent(section)
        class Started(section: Section, val isLoadMore: Boolean) : SectionEvent(section)
        class Item(section: Section, val item: FeedItem) : SectionEvent(section)
        class Done(section: Section) : SectionEvent(section)
        class Failed(section: Section, val error: Throwable?) : SectionEvent(section)
        class Message(section: Section, val message: String) : SectionEvent(section)
        class Changed(section: Section) : SectionEvent(section)
        class Updated(section: Section) : SectionEvent(section)
    }

    sealed class SectionItemEvent(val section: Section) {
        class FetchEnded(section: Section) : SectionItemEvent(section)
    }

    /**
     * The stored data of a section: who and what it is, and the flags the server sends for it.
     * Kept as a blob in the users database.
     */
    class Meta {
        var remoteid: String? = null
        var feedType: String? = null
        var title: String? = null
        var service: String? = null
        var imageURL: String? = null
        var isPrivate: Boolean = false
        var partnerId: String? = null
        var boardId: String? = null
        var rootTopic: String? = null
        var rootTopicHidden: Boolean = false
        var magazineTarget: String? = null
        var prominenceOverrideType: String? = null
        var userid: String? = null
        var authorUsername: String? = null
        var authorDisplayName: String? = null
        var authorImage: Image? = null
        var isFollowingAuthor: Boolean = false
        var profileSectionLink: FeedSectionLink? = null
        var sponsoredAuthor: FeedSectionLink? = null
        var adHints: AdHints? = null
        var nglFeedConfig: NglFeedConfig? = null
        var sourceURL: String? = null
        var description: String? = null
        var reason: FeedReason? = null
        var mastheadLogoLight: Image? = null
        var mastheadLogoDark: Image? = null
        var endOfFeedMessage: String? = null
        var isMember: Boolean = false
        var videoIcon: Boolean = false
        var numbered: Boolean = false
        var canShare: Boolean = false
        var dynamicFeed: Boolean = false
        var blocked: Boolean = false
        var personalized: Boolean = false
        var adsDisabled: Boolean = false
        var curated: Boolean = false
        var isStatic: Boolean = false
        var itemWrapper: Boolean = false
        var locked: Boolean = false
        var unlocked: Boolean = false
        var searchResult: Boolean = false
        var localeTopic: Boolean = false
        var picker: Boolean = false
        var publisher: Boolean = false
        var showsFeedHeader: Boolean = false
        var selected: Boolean = false

        /** Set when the data changed since it was last stored. */
        @Transient
        var modified: Boolean = false

        override fun toString(): String = "Meta($remoteid, $feedType, $title)"
    }

    companion object {
        const val SERVICE_APP = "flipboard"
        const val FEED_TYPE_MAGAZINE = "magazine"
        const val FEED_TYPE_TOPIC = "topic"
        const val FEED_TYPE_PROFILE = "profile"
        const val FEED_TYPE_BOARD = "board"
        const val FEED_TYPE_PACKAGE = "package"
        const val FEED_TYPE_GROUP = "group"
        private const val AUTH_PREFIX = "auth/"
        private const val COVER_STORIES_ID = "auth/flipboard/coverstories"
        private const val USER_PREFIX = "flipboard/user/"

        /** The home section (the user's notifications). */
        const val HOME_ID = "auth/flipboard/curator/notifications"

        /** Changes of any section (Changed, Updated). */
        @JvmStatic
        val sectionEventBus = Subject<SectionEvent>()

        val eventBus: Subject<SectionEvent>
            get() = sectionEventBus

        /** Whether two remote ids name the same section; the "auth/" prefix does not count. */
        @JvmStatic
        fun sameRemoteId(a: String?, b: String?): Boolean =
            a != null && b != null && a.removePrefix(AUTH_PREFIX) == b.removePrefix(AUTH_PREFIX)

        @JvmStatic
        fun isSameRemoteId(a: String?, b: String?): Boolean = sameRemoteId(a, b)

        @JvmStatic
        fun matches(a: String?, b: String?): Boolean = sameRemoteId(a, b)

        /** The remote id of a user's profile section. */
        @JvmStatic
        fun userSectionId(userId: String?): String = USER_PREFIX + userId

        /** The remote id an author link key (see [linkKey]) opens. */
        @JvmStatic
        fun linkFor(key: String): String = userSectionId(key)

        @JvmStatic
        fun fromLink(link: ValidSectionLink): Section = Section(link)

        /** The section stored in the current row of [handler]: its descriptor blob and position. */
        @JvmStatic
        fun fromDatabase(handler: DatabaseHandler): Section? {
            val meta = ItemDebugger.deserialize(handler.getBlob("descriptor"), Meta::class.java) ?: return null
            val remoteId = meta.remoteid ?: return null
            return Section(remoteId, meta.feedType, meta.title, meta.service, meta.imageURL, meta.isPrivate).also {
                it.meta = meta
                it.id = handler.getInt("id")
                it.position = handler.getInt("pos")
            }
        }
    }
}
