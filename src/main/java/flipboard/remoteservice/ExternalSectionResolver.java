/*
 * Looks up the section id for a remote library feed in a key/value table loaded from the
 * externalLibraryFeeds.json remote resource. The key joins the category id, the lowercase country
 * code and the lowercase content type with underscores. Invalid input, an unready resource or
 * empty data all yield null after logging an error, and a missing key also yields null.
 */
package flipboard.remoteservice;

import app.util.CollectionUtils;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteResource;
import flipboard.util.Logger;

import java.util.Locale;
import java.util.Map;

import json.ItemDebugger;

public class ExternalSectionResolver {

    /**
     * Get the section id associated with a remote API feed
     */
    public static String getSectionIdForLibrary(String categoryId, Locale locale, FLFeedItemContentProvider.ContentType contentType) {
        if (categoryId == null || categoryId.length() == 0 || locale == null) {
            Logger.log(Logger.Level.ERROR, "Get section id null. Either categoryId is null/empty or locale is none");
            return null;
        }
        // The resource is refreshed before isReady is checked. When it is not ready, the method
        // returns null and does not wait further.
        RemoteResource watchFile = FlipboardManager.getInstance().getTableHandler("externalLibraryFeeds.json");
        watchFile.refresh();

        if (watchFile.isReady()) {
            byte[] fileData = watchFile.readLocalBytes();
            if (fileData != null) {
                Map<String, String> data = ItemDebugger.deserialize(fileData, Map.class);
                // Locale.US keeps the lowercasing free of locale-specific case rules, and a locale
                // with no country uses unknown. For example, category 123 in a US locale with a
                // content type whose toString is VIDEO gives key 123_us_video.
                String countryCode = locale.getCountry().toLowerCase(Locale.US);
                if (countryCode.length() == 0) {
                    countryCode = "unknown";
                }
                String key = categoryId + "_" + countryCode + "_" + contentType.toString().toLowerCase(Locale.US);
                String result = CollectionUtils.getValue(data, key, null);
                Logger.log(Logger.Level.DEBUG, "Found section for API lib [Key: %s] [result: %s]", key, result);
                return result;
            } else {
                Logger.log(Logger.Level.ERROR, "Feeds file was supposed to be ready, but it had no data");
            }
        } else {
            Logger.log(Logger.Level.ERROR, "Get section id null. WatchFile not ready");
        }

        return null;
    }
}
