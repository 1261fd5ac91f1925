/*
 * Shows one feed item's image filling the frame and turns touches into an optional single-tap
 * callback. The init block adds a FIT_CENTER ImageView sized to match the parent and starts the
 * image load. Every touch goes to a GestureDetector, and a confirmed single tap calls the listener
 * when one is set.
 */
package detail

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ImageLoader

/**
 * The detail screen of an image item: the item's image, whole and centred, on the screen.
 * A single tap is handed to the listener set by [setOnSingleTapListener].
 */
@SuppressLint("ViewConstructor")
class ImageDetailView(
    context: Context,
    @Suppress("UNUSED_PARAMETER") section: Section?,
    item: FeedItem
) : FrameLayout(context) {

    private val imageView = ImageView(context)
    private var onSingleTap: (() -> Unit)? = null

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event keeps the rest of the gesture coming to this view; returning
        // false would drop the gesture before any tap is confirmed.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // With no listener the tap is reported as unhandled.
            val listener = onSingleTap ?: return false
            listener()
            return true
        }
    })

    init {
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        ImageLoader.createBuilder(context).fitCenter().withImage(item.availableImage).into(imageView)
    }

    fun setOnSingleTapListener(listener: () -> Unit) {
        onSingleTap = listener
    }

    /**
     * The view consumes a gesture exactly when the detector claimed its down event.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)
}
