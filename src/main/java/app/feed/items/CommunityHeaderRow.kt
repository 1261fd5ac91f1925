package app.feed.items

/**
 * The header of a community feed. It carries no data: the holder shows the section it is bound
 * with.
 */
class CommunityHeaderRow :
    PackageItem(PackageItemType.ViewTypes.ViewType.FEED_HEADER_COMMUNITY, false, false, false), PackageMarker
