package helpers

import androidx.core.content.pm.ShortcutManagerCompat
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager

/** Whether an item can be put on the home screen as a shortcut. */
object ItemShortcut {
    /** The launcher must take pinned shortcuts, and the item must have a page to open. */
    @JvmStatic
    fun isAvailable(item: FeedItem): Boolean =
        !item.sourceURL.isNullOrBlank() &&
            ShortcutManagerCompat.isRequestPinShortcutSupported(FlipboardManager.instance.context)
}
