package com.flipboard.data.models

/**
 * One entry of a section's feed, ready to be laid out. Each kind of entry carries what its row
 * shows; every entry also keeps the server item it was built from, [feedItem].
 */
abstract class FeedEntry<out T> {
    abstract val id: String
    /** The kind of thing shown (topic, magazine...), when the server tells. */
    abstract val kind: String?
    abstract val feedItem: T
    /** The row size the server asks for; null to let the layout decide. */
    abstract val size: ItemSize?
    abstract val isSponsored: Boolean
    /** Epoch seconds. */
    abstract val timestamp: Long?
    /** The position of the entry in its section's feed, when known. */
    abstract val index: Int?
    /** "high" for content from high-quality publishers. */
    abstract val quality: String
    abstract val displayName: String?
    abstract val sectionLink: ValidSectionLink?
    /** Who brought the entry into the feed ("Flipped by ..."), when known. */
    abstract val attribution: String?
    abstract val isPinned: Boolean

    fun isHighQuality(): Boolean = quality == "high"

    fun attributionLabel(): String? = attribution

    /** The row sizes an entry can ask for. */
    enum class ItemSize { Small, Medium, Large, FullPage, Undefined }
}

/** The values every entry has, shared by the entry kinds below. */
data class EntryFields<out T>(
    val id: String,
    val kind: String?,
    val feedItem: T,
    val size: FeedEntry.ItemSize?,
    val isSponsored: Boolean,
    val timestamp: Long?,
    val index: Int?,
    val quality: String,
    val displayName: String?,
    val sectionLink: ValidSectionLink?,
    val attribution: String?,
    val isPinned: Boolean,
)

/** An entry kind that takes its common values from [fields]. */
abstract class FieldsEntry<out T>(val fields: EntryFields<T>) : FeedEntry<T>() {
    override val id: String get() = fields.id
    override val kind: String? get() = fields.kind
    override val feedItem: T get() = fields.feedItem
    override val size: ItemSize? get() = fields.size
    override val isSponsored: Boolean get() = fields.isSponsored
    override val timestamp: Long? get() = fields.timestamp
    override val index: Int? get() = fields.index
    override val quality: String get() = fields.quality
    override val displayName: String? get() = fields.displayName
    override val sectionLink: ValidSectionLink? get() = fields.sectionLink
    override val attribution: String? get() = fields.attribution
    override val isPinned: Boolean get() = fields.isPinned
}

/** An entry made on the client (a section cover built from the section's own data...). */
class SyntheticEntry<out T>(
    id: String,
    kind: String?,
    feedItem: T,
    size: FeedEntry.ItemSize?,
    isSponsored: Boolean,
    timestamp: Long?,
    index: Int?,
    quality: String,
    displayName: String?,
    sectionLink: ValidSectionLink?,
    attribution: String?,
    isPinned: Boolean,
) : FieldsEntry<T>(
    EntryFields(id, kind, feedItem, size, isSponsored, timestamp, index, quality, displayName, sectionLink, attribution, isPinned)
)

/** Who made a section or a cover. */
data class AuthorInfo(
    val name: String?,
    val link: ValidSectionLink?,
    val image: ValidImage?,
    val username: String?,
)

/**
 * The cover of a section: its title, picture, description and author, shown above its items.
 * [mainItem] is the item the cover features, if any.
 */
data class CoverEntry<out T>(
    val entry: FeedEntry<T>,
    val sectionId: String,
    val title: String,
    val image: ValidImage?,
    val fallbackImage: ValidImage?,
    val description: String?,
    val author: AuthorInfo,
    val imageUrl: String? = null,
    val mainItem: FeedEntry<T>? = null,
) : FeedEntry<T>() {
    override val id: String get() = entry.id
    override val kind: String? get() = entry.kind
    override val feedItem: T get() = entry.feedItem
    override val size: ItemSize? get() = entry.size
    override val isSponsored: Boolean get() = entry.isSponsored
    override val timestamp: Long? get() = entry.timestamp
    override val index: Int? get() = entry.index
    override val quality: String get() = entry.quality
    override val displayName: String? get() = entry.displayName
    /** The cover leads to its author. */
    override val sectionLink: ValidSectionLink? get() = author.link ?: entry.sectionLink
    override val attribution: String? get() = entry.attribution
    override val isPinned: Boolean get() = entry.isPinned

    val authorName: String? get() = author.name
    val link: ValidSectionLink? get() = author.link
    val authorImage: ValidImage? get() = author.image
}

/**
 * A group of entries (a franchise) with a header and an optional "see more" footer. The group is
 * laid out as a carousel when [layoutStyle] is "carousel". [itemInsertIndex] is where the group
 * was put into the feed.
 */
class FranchiseItem<out T>(
    fields: EntryFields<T>,
    val title: String?,
    val subtitle: String?,
    val entries: List<FeedEntry<T>>,
    val layoutStyle: String?,
    val isNumbered: Boolean,
    val footer: String?,
    val itemInsertIndex: Int?,
    /** The id to send when the user opts out of the group. */
    val optOutId: String?,
) : FieldsEntry<T>(fields) {
    /** A group without entries has nothing to show. */
    val isInvalid: Boolean get() = entries.isEmpty()
}

/** An entry that can be one of the cards of a group's carousel. */
abstract class FranchiseChild<out T>(fields: EntryFields<T>) : FieldsEntry<T>(fields)

/** Opening this entry opens the section it links to. */
abstract class SectionLinkEntry<out T>(fields: EntryFields<T>) : FieldsEntry<T>(fields) {
    abstract val targetLink: ValidSectionLink
}

/**
 * An ad around another entry: opening it logs the ad click and opens [wrappedEntry], or [url]
 * when the ad opens a deep link.
 */
abstract class AdWrapperEntry<out T>(fields: EntryFields<T>) : FieldsEntry<T>(fields) {
    /** The ad that placed the entry. */
    abstract val referredItem: Any?
    abstract val clickValue: String?
    abstract val clickUrls: List<String>?
    abstract val url: String?
    abstract val wrappedEntry: FeedEntry<T>
}

/** Opened in the item view of the app's navigation rather than as a detail page. */
interface RoutedEntry

/** Opening the entry is logged as an item click. */
interface ClickLoggedEntry

/** Opening the entry fires the metric URL of [trackingInfo]. */
interface TrackedEntry {
    val trackingInfo: ValidSectionLink?
}

/** Shown with a square picture. */
interface SquareItem

/** An entry that names its source ("by ..."). */
interface EntryItem {
    fun attribution(): String?
}

/** A status about a section. */
interface SectionEntry

/** A native ad: the ad's own item shown as a feed entry. */
class AdItem<out T>(
    fields: EntryFields<T>,
    override val referredItem: Any?,
    override val clickValue: String?,
    override val clickUrls: List<String>?,
    override val url: String?,
    override val wrappedEntry: FeedEntry<T>,
) : AdWrapperEntry<T>(fields)

/** An article: its title, text and pictures, and its web address ([alternateUrl]: a lighter page of it). */
class CollectionItem<out T>(
    fields: EntryFields<T>,
    val title: String?,
    val subtitle: String?,
    val images: List<ValidImage>?,
    val url: String?,
    val alternateUrl: String?,
) : FranchiseChild<T>(fields), TrackedEntry {
    override val trackingInfo: ValidSectionLink? get() = sectionLink
}

/** An article of a partner publisher, shown with its kicker and credit line. */
open class ContentItem<out T>(
    fields: EntryFields<T>,
    val image: ValidImage?,
    val kicker: String?,
    val credit: String?,
    val subtitle: String?,
) : FranchiseChild<T>(fields), EntryItem, ClickLoggedEntry {
    override fun attribution(): String? = credit
}

/** An album: several pictures under one title. */
class BlockItem<out T>(
    fields: EntryFields<T>,
    val title: String?,
    val subtitle: String?,
    val images: List<ValidImage>,
) : FranchiseChild<T>(fields)

/** A video. [duration] is in seconds. */
open class FeedItemWrapper<out T>(
    fields: EntryFields<T>,
    val title: String?,
    val image: ValidImage?,
    val duration: Int?,
) : FranchiseChild<T>(fields)

/** A video of a video service (shown with the service's name). */
class VideoEntry<out T>(
    fields: EntryFields<T>,
    title: String?,
    image: ValidImage?,
    duration: Int?,
) : FeedItemWrapper<T>(fields, title, image, duration)

/** A piece of audio (a podcast episode...), played in the feed. */
class AudioItem<out T>(
    fields: EntryFields<T>,
    val title: String?,
    image: ValidImage?,
    kicker: String?,
    credit: String?,
    subtitle: String?,
) : ContentItem<T>(fields, image, kicker, credit, subtitle), SquareItem

/** A picture. */
class ImageEntry<out T>(
    fields: EntryFields<T>,
    val image: ValidImage,
    val title: String?,
    val subtitle: String?,
    val link: ValidSectionLink?,
    val linkText: String?,
) : FranchiseChild<T>(fields)

/** A bare link: an article the server has no text or picture for. */
class LinkItem<out T>(
    fields: EntryFields<T>,
    val title: String?,
    val url: String?,
) : FranchiseChild<T>(fields)

/** A card of the app's own (find friends, create an account...). */
class CardItem<out T>(
    fields: EntryFields<T>,
    val cardType: String,
) : FranchiseChild<T>(fields)

/** A link to a section, with its picture, owner's avatar and unread badge. */
open class ItemWrapper<out T>(
    fields: EntryFields<T>,
    val type: String?,
    val itemId: String,
    val title: String?,
    val image: ValidImage?,
    val avatar: ValidImage?,
    val link: ValidSectionLink,
    val badgeCount: Int?,
) : SectionLinkEntry<T>(fields) {
    override val targetLink: ValidSectionLink get() = link
}

/** A section shown as a feed entry. */
class SectionItem<out T>(
    fields: EntryFields<T>,
    type: String?,
    itemId: String,
    title: String?,
    image: ValidImage?,
    avatar: ValidImage?,
    link: ValidSectionLink,
    badgeCount: Int?,
) : ItemWrapper<T>(fields, type, itemId, title, image, avatar, link, badgeCount), SectionEntry

/** A status update (a post of a person), with the sections it mentions. */
class StatusEntry<out T>(
    fields: EntryFields<T>,
    val statusId: String,
    val sectionLinks: List<ValidSectionLink>,
    /** The entry the status shares, if any. */
    val embedded: FeedEntry<T>?,
) : FieldsEntry<T>(fields), RoutedEntry

/** An item of a storyboard: a picture and title leading to the feed [feedId]. */
class ItemEntry<out T>(
    fields: EntryFields<T>,
    val title: String,
    val image: ValidImage,
    val imageSource: ValidImage?,
    val feedId: String,
) : FieldsEntry<T>(fields)
