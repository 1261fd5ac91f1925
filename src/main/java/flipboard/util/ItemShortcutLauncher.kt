/*
 * Asks the launcher to pin a home-screen shortcut that opens the item's source URL in this app.
 * Nothing happens when the item has no URL or the launcher cannot pin.
 */
package flipboard.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import flipboard.model.FeedItem
import flipboard.service.Section

/** Puts an item on the launcher's home screen: the shortcut opens the item's page. */
object ItemShortcutLauncher {

    @JvmStatic
    fun open(activity: Activity, item: FeedItem, section: Section?) {
        val url = item.sourceURL ?: return
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
            return
        }
        // setPackage keeps the view intent inside this app, so another app cannot handle the URL.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(activity.packageName)
        // The id is "item-" plus the item id, or the URL when the id is null. The label falls back
        // from the item title to the section title, then to the URL.
        val shortcut = ShortcutInfoCompat.Builder(activity, "item-" + (item.id ?: url))
            .setShortLabel(item.title ?: section?.title ?: url)
            .setIcon(IconCompat.createWithResource(activity, activity.applicationInfo.icon))
            .setIntent(intent)
            .build()
        ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null)
    }
}
