package ads

import android.graphics.Bitmap
import android.graphics.PointF
import com.squareup.picasso.Transformation
import kotlin.math.roundToInt

/**
 * Scales an image to cover [width] x [height] and crops it to exactly that size, keeping the
 * focus point (given as fractions of the image's width and height) as near the middle as the
 * image allows.
 */
class FocusCropTransform(private val width: Int, private val height: Int, private val focus: PointF) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val scale = maxOf(width.toFloat() / source.width, height.toFloat() / source.height)
        // The part of the source that ends up in the result, in source pixels.
        val cropWidth = (width / scale).roundToInt().coerceIn(1, source.width)
        val cropHeight = (height / scale).roundToInt().coerceIn(1, source.height)
        val left = (focus.x * source.width - cropWidth / 2f).roundToInt().coerceIn(0, source.width - cropWidth)
        val top = (focus.y * source.height - cropHeight / 2f).roundToInt().coerceIn(0, source.height - cropHeight)
        val cropped = Bitmap.createBitmap(source, left, top, cropWidth, cropHeight)
        val result = if (cropped.width == width && cropped.height == height) cropped
        else Bitmap.createScaledBitmap(cropped, width, height, true)
        if (result !== source) source.recycle()
        if (cropped !== result && cropped !== source) cropped.recycle()
        return result
    }

    override fun key(): String = "focusCrop(${width}x$height,${focus.x},${focus.y})"
}
