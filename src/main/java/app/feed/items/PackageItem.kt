package app.feed.items

/**
 * Defines content or data that will get bound to a simple view represented by [type].
 */
sealed class PackageItem constructor(
    val type: PackageItemType.ViewTypes.ViewType,
    fullWidth: Boolean,
    topDivider: Boolean,
    bottomDivider: Boolean) {
    open val isFullWidth: Boolean = fullWidth
    val isTopDivider: Boolean = topDivider
    val isBottomDivider: Boolean = bottomDivider
}
