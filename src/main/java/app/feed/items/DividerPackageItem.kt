/*
 * Divider row item whose selectable state starts from showDivider, with no divider or full-width
 * flags.
 */
package app.feed.items

class DividerPackageItem constructor(private val showDivider: Boolean = false) : PackageItem(PackageItemType.ViewTypes.ViewType.DIVIDER, topDivider = false, bottomDivider = false, fullWidth= false), Selectable {
    override var isSelected: Boolean = showDivider
}
