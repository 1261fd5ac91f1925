package flipboard.app.flipping

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi

/**
 * Takes snapshots of views on a background colour, as flipping pages and screenshots need them.
 */
object FlippingCapture {

    fun interface Callback {
        /** The snapshot, or null when it could not be taken. */
        fun onCaptured(bitmap: Bitmap?)
    }

    class Capture internal constructor(@ColorInt private val backgroundColor: Int) {

        /**
         * Draws the view into a new bitmap of its size; null for a view with no size yet.
         */
        fun captureSync(view: View): FlippingBitmap? {
            if (view.width <= 0 || view.height <= 0) {
                return null
            }
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(backgroundColor)
            view.draw(canvas)
            return FlippingBitmap(bitmap)
        }

        /**
         * Copies what the window shows of the view, as the screen shows it (surfaces included).
         */
        @RequiresApi(Build.VERSION_CODES.O)
        fun captureAsync(activity: Activity, view: View, callback: Callback) {
            if (view.width <= 0 || view.height <= 0) {
                callback.onCaptured(null)
                return
            }
            val location = IntArray(2)
            view.getLocationInWindow(location)
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(backgroundColor)
            val source = Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
            PixelCopy.request(activity.window, source, bitmap, { result ->
                callback.onCaptured(if (result == PixelCopy.SUCCESS) bitmap else null)
            }, Handler(Looper.getMainLooper()))
        }
    }

    @JvmStatic
    fun createCapture(context: Context, @ColorInt backgroundColor: Int): Capture = Capture(backgroundColor)

    /** Frees the snapshot's memory; it must not be used afterwards. */
    @JvmStatic
    fun recycle(bitmap: FlippingBitmap) {
        bitmap.getBitmap().recycle()
    }
}
