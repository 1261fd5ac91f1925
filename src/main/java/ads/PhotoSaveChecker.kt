package ads

import flipboard.model.FeedItem
import flipboard.service.ConfigSettingStore
import java.util.Locale
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Checks to see if image saving is enabled for a particular FeedItem.
 */
fun FeedItem.isSaveAllowed(): Boolean {
    val image = availableImage

    val saveAllowed = canSaveImage && image != null && image.canSaveImage

    if (saveAllowed) {
        // A saveable item with no source URL is refused.
        val sourceUrl = sourceURL ?: return false

        val parsedUrl = sourceUrl.toHttpUrlOrNull()
        // If no host can be read from the URL, the earlier check decides.
        val host = parsedUrl?.host ?: return saveAllowed

        val hostName = host.lowercase(Locale.getDefault()).removePrefix("www.")

        for (blacklistDomain in ConfigSettingStore.config.photoSaveDomainBlacklist) {
            // The lowercased host, without www, must equal the entry exactly.
            if (hostName == Regex("www.").replace(blacklistDomain, "")) {
                return false
            }
        }
    }
    return saveAllowed
}
