/*
 * Marker item for the profile header, without full width or dividers.
 */
package app.feed.items

class ProfileHeaderItem: PackageItem(PackageItemType.ViewTypes.ViewType.FEED_HEADER_PROFILE, false, false, false), PackageMarker {
}
