package flipboard.app.flipping

import android.graphics.Bitmap

/**
 * A snapshot of a view, taken by [FlippingCapture]; hand it back with [FlippingCapture.recycle].
 */
class FlippingBitmap(private val bitmap: Bitmap) {
    fun getBitmap(): Bitmap = bitmap
}
