package app.feed.items

/**
 * Stands in for a card the user hid (or whose source was muted): it shows the message with the
 * string id [messageResId] and keeps the [original] card, which comes back when it is no longer
 * hidden.
 */
class AdPlaceholderRow(val original: ItemCardViewHolder<*>, val messageResId: Int) :
    PackageItem(PackageItemType.ViewTypes.ViewType.HIDDEN_ITEM, false, true, true)
