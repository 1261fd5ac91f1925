/*
 * Feed-actions row item carrying showActions; it is not full width and asks for a top divider
 * only.
 */
package app.feed.items

class FeedActionsPackageItem constructor(val showActions: Boolean = false): PackageItem(PackageItemType.ViewTypes.ViewType.FEED_ACTIONS, false, true, false)
