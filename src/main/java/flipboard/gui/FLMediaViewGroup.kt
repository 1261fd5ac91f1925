package flipboard.gui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import com.flipboard.data.models.ValidImage
import flipboard.util.ImageLoader

/**
 * Row of media views sharing the width equally, one per media item (at most [MAX_ITEMS]).
 */
class FLMediaViewGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    sealed class MediaItem {
        class Image(val image: ValidImage) : MediaItem()
    }

    init {
        orientation = HORIZONTAL
    }

    /**
     * Shows the items, reusing the media views already there. A click listener, when given, is set
     * on every media view; the placeholder shows while each image loads.
     */
    fun setMediaItems(mediaItems: List<MediaItem>, clickListener: OnClickListener?, placeholder: Drawable?) {
        val items = mediaItems.take(MAX_ITEMS)
        while (childCount > items.size) {
            (getChildAt(childCount - 1) as? FLMediaView)?.clear()
            removeViewAt(childCount - 1)
        }
        while (childCount < items.size) {
            addView(FLMediaView(context), LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        }
        items.forEachIndexed { index, item ->
            val mediaView = getChildAt(index) as FLMediaView
            mediaView.clear()
            mediaView.setOnClickListener(clickListener)
            mediaView.isClickable = clickListener != null
            when (item) {
                is MediaItem.Image -> {
                    val request = ImageLoader.createBuilder(context).withValidImage(item.image)
                    if (placeholder != null) {
                        request.placeholder(placeholder)
                    }
                    request.into(mediaView)
                }
            }
        }
    }

    private companion object {
        const val MAX_ITEMS = 4
    }
}
