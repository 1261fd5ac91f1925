package flipboard.util

import android.content.ContentValues
import android.graphics.Bitmap
import android.provider.MediaStore
import flipboard.activities.BaseActivity
import flipboard.gui.MessageToast
import flipboard.model.FeedItem
import flipboard.service.Section
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import res.R

/**
 * Saves the image of an item to the device's pictures.
 */
object PhotoSaver {

    /**
     * Downloads the largest image of [item] and stores it in the device's pictures as a JPEG named
     * after the item; a message tells whether it worked. Items without an image save nothing.
     */
    @JvmStatic
    fun save(activity: BaseActivity, item: FeedItem, section: Section?) {
        val image = item.availableImage ?: return
        val size = activity.resources.displayMetrics.let { maxOf(it.widthPixels, it.heightPixels) }
        ImageLoader.createBuilder(activity).withImage(image).fetchBitmap(size, size)
            .map { bitmap -> store(activity, bitmap, item.strippedTitle ?: item.idString ?: "image") }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { MessageToast.showInfoOnActivity(activity, activity.getString(R.string.image_saved)) },
                { MessageToast.showErrorOnActivity(activity, activity.getString(R.string.error_generic)) }
            )
    }

    private fun store(activity: BaseActivity, bitmap: Bitmap, title: String): Boolean {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "$title.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        val resolver = activity.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IllegalStateException("no place to store the image")
        val written = resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) } == true
        if (!written) {
            resolver.delete(uri, null, null)
            throw IllegalStateException("image could not be written")
        }
        return true
    }
}
