package links

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import com.flipboard.data.models.CollectionItem
import flipboard.service.FlipboardManager

/**
 * Picks how an item's link is opened in a custom tab.
 */
object ItemLinkFormatter {

    /**
     * The package of the browser that opens the link of [item] (its alternate URL, else its URL) in
     * a custom tab: the user's default browser when it offers custom tabs, else another browser
     * that handles the link and does; null when none does or the item has no link.
     */
    @JvmStatic
    fun format(item: CollectionItem<*>): String? {
        val url = item.alternateUrl ?: item.url ?: return null
        val context = FlipboardManager.instance.context
        val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val handlers = context.packageManager
            .queryIntentActivities(viewIntent, PackageManager.MATCH_ALL)
            .map { it.activityInfo.packageName }
            .distinct()
        if (handlers.isEmpty()) {
            return null
        }
        return CustomTabsClient.getPackageName(context, handlers)
    }
}
