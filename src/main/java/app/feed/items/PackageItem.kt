package app.feed.items

/**
 * Defines content or data that will get bound to a simple view represented by [type].
 */
sealed class PackageItem constructor(
    val type: PackageItemType.ViewTypes.ViewType,
    val fullWidth: Boolean,
    val topDivider: Boolean,
    val bottomDivider: Boolean) {
}
