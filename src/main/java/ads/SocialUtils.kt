package ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.os.Looper
import android.view.View
import flipboard.model.FeedItem
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import kotlin.math.sqrt

/** Helpers for sharing, magazines, section ids and threads. */
object SocialUtils {

    /** The prefix remote ids of sections that need the user's sign-in carry. */
    private const val AUTH_PREFIX = "auth/"

    /**
     * Throws when called off the main thread ([where] names the caller in the message). Tests can
     * turn the check off through [FlipboardManager.skipThreadChecks].
     */
    @JvmStatic
    fun checkUiThread(where: String) {
        if (!FlipboardManager.skipThreadChecks && Looper.myLooper() != Looper.getMainLooper()) {
            throw IllegalStateException("$where must be called on the main thread, not on " + Thread.currentThread().name)
        }
    }

    /** The remote id without its "auth/" prefix: "auth/flipboard/magazine/1" gives "flipboard/magazine/1". */
    @JvmStatic
    fun stripAuthPrefix(remoteId: String?): String? = remoteId?.removePrefix(AUTH_PREFIX)

    /** Writes [bitmap] to [file] as a JPEG; a file that can't be written is left as it is (logged). */
    @JvmStatic
    fun saveBitmapAsJpeg(bitmap: Bitmap, file: File) {
        try {
            FileOutputStream(file).use { out -> bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) }
        } catch (e: IOException) {
            Log.w("SocialUtils", "could not write the image to $file", e)
        }
    }

    /** The app's user agent: the device's web user agent followed by the app package and version. */
    @JvmStatic
    fun buildUserAgent(baseUserAgent: String): String {
        val manager = FlipboardManager.instance
        return "$baseUserAgent ${manager.context.packageName}/${manager.appVersion}"
    }

    /** Whether the app is laid out right to left (for the current language). */
    @JvmStatic
    fun isRtlLayoutEnabled(): Boolean =
        FlipboardManager.instance.getResources().configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /** Reports that the user made [magazine] (from the screen named [navFrom]) and now follows it. */
    @JvmStatic
    fun sendMagazineUsageEvent(magazine: Magazine, navFrom: String?) {
        UsageEvent.create(UsageEvent.EventAction.subscribe, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.section_id, stripAuthPrefix(magazine.remoteid))
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit()
    }

    /**
     * The id of the post that put [item] into [section]: posts exist only in magazines and groups,
     * and a flipped item's post is its flip.
     */
    @JvmStatic
    fun findItemPostId(section: Section, item: FeedItem): String? {
        if (!section.isMagazine && !section.isGroup) return null
        return (item.getFlipAttributionItem() ?: item).id
    }

    /**
     * Opens [url] in the app's own web view, the item screen (named by class, as this helper is
     * used by the core classes the screen itself is built on).
     */
    @JvmStatic
    fun openDetailUrl(context: Context, url: String, navFrom: String?) {
        val intent = Intent().setClassName(context, "flipboard.activities.DetailActivity")
            .putExtra("detail_open_url", url)
            .putExtra("flipboard_nav_from", navFrom ?: "unknown")
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** The target to remove an item from [magazine] with: the magazine's own, else the one of the user's magazine with its id. */
    @JvmStatic
    fun resolveMagazineTarget(magazine: Section, item: FeedItem): String? =
        magazine.getMeta().magazineTarget
            ?: FlipboardManager.instance.user.findMagazineByRemoteId(magazine.remoteId)?.magazineTarget

    /**
     * The image at [path] (a file path or a content: URI), shrunk to at most [maxPixels] pixels
     * and written as a JPEG into the cache directory; returns the new file's path.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun downscaleImageForShare(context: Context, path: String, maxPixels: Int): String {
        val uri = Uri.parse(path)
        val open = {
            if (uri.scheme == null || uri.scheme == "file") File(uri.path ?: path).inputStream()
            else context.contentResolver.openInputStream(uri) ?: throw IOException("Can't open $path")
        }
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        open().use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("Not an image: $path")
        var sampleSize = 1
        while (bounds.outWidth.toLong() / sampleSize * (bounds.outHeight / sampleSize) > maxPixels * 4L) sampleSize *= 2
        val decoded = open().use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sampleSize }) }
            ?: throw IOException("Can't decode $path")
        val pixels = decoded.width.toLong() * decoded.height
        val bitmap = if (pixels > maxPixels) {
            val scale = sqrt(maxPixels.toDouble() / pixels)
            Bitmap.createScaledBitmap(decoded, (decoded.width * scale).toInt().coerceAtLeast(1), (decoded.height * scale).toInt().coerceAtLeast(1), true)
        } else decoded
        val file = File.createTempFile("share_", ".jpg", context.cacheDir)
        FileOutputStream(file).use { out ->
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw IOException("Can't write $file")
        }
        return file.absolutePath
    }
}
