package flipboard.gui.section.item

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.gui.FLMediaView
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ImageLoader

/**
 * A post on a phone page: title, excerpt and author, with the item's image on the right. Posts of
 * one page can be given a common image width ([setCommonImageWidth]) so their images line up.
 */
class PostItemPhone @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ViewGroup(context, attrs), ItemViewHolder {

    enum class Layout {
        /** Text on the left, the image on the right. */
        IMAGE_RIGHT,

        /** Text only, for items without an image. */
        TEXT_ONLY
    }

    private val titleView = TextView(context).apply {
        maxLines = 3
        ellipsize = TextUtils.TruncateAt.END
        textSize = 18f
    }
    private val excerptView = TextView(context).apply {
        ellipsize = TextUtils.TruncateAt.END
    }
    private val authorView = TextView(context).apply {
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        textSize = 12f
    }
    private val imageView = FLMediaView(context)
    private var boundItem: FeedItem? = null

    /** The arrangement of the post, set by [bind] from whether the item has an image. */
    var layout: Layout = Layout.TEXT_ONLY
        private set

    /**
     * The width the image takes at the last measure: a third of the width, or the common width
     * when one is set.
     */
    val commonImageWidth: Int
        get() = imageView.measuredWidth

    private var forcedImageWidth = 0
    private var topInset = 0

    init {
        addView(titleView)
        addView(excerptView)
        addView(authorView)
        addView(imageView)
    }

    /**
     * Makes the image [width] wide instead of its own width; 0 goes back to its own width.
     */
    fun setCommonImageWidth(width: Int) {
        forcedImageWidth = width
        requestLayout()
    }

    override fun getView(): View = this

    override fun getItem(): FeedItem? = boundItem

    override fun bind(parentSection: Section?, section: Section?, item: FeedItem?) {
        boundItem = item
        titleView.text = item?.title
        excerptView.text = item?.plainText
        excerptView.visibility = if (item?.plainText.isNullOrEmpty()) GONE else VISIBLE
        authorView.text = item?.authorDisplayName
        val image = item?.availableImage
        if (image != null) {
            layout = Layout.IMAGE_RIGHT
            imageView.visibility = VISIBLE
            ImageLoader.createBuilder(context).withImage(image).into(imageView)
        } else {
            layout = Layout.TEXT_ONLY
            imageView.visibility = GONE
        }
    }

    override fun setTopInset(topInset: Int) {
        this.topInset = topInset
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val innerHeight = (height - topInset - paddingTop - paddingBottom).coerceAtLeast(0)
        var textWidth = (width - paddingLeft - paddingRight).coerceAtLeast(0)
        if (layout == Layout.IMAGE_RIGHT) {
            val imageWidth = if (forcedImageWidth > 0) forcedImageWidth else textWidth / 3
            imageView.measure(
                MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY)
            )
            textWidth = (textWidth - imageWidth - paddingRight).coerceAtLeast(0)
        } else {
            imageView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY))
        }
        val textSpec = MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY)
        authorView.measure(textSpec, MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST))
        titleView.measure(textSpec, MeasureSpec.makeMeasureSpec((innerHeight - authorView.measuredHeight).coerceAtLeast(0), MeasureSpec.AT_MOST))
        val excerptHeight = (innerHeight - authorView.measuredHeight - titleView.measuredHeight).coerceAtLeast(0)
        excerptView.measure(textSpec, MeasureSpec.makeMeasureSpec(excerptHeight, MeasureSpec.AT_MOST))
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val left = paddingLeft
        var top = paddingTop + topInset
        titleView.layout(left, top, left + titleView.measuredWidth, top + titleView.measuredHeight)
        top += titleView.measuredHeight
        excerptView.layout(left, top, left + excerptView.measuredWidth, top + excerptView.measuredHeight)
        val authorTop = b - t - paddingBottom - authorView.measuredHeight
        authorView.layout(left, authorTop, left + authorView.measuredWidth, authorTop + authorView.measuredHeight)
        if (layout == Layout.IMAGE_RIGHT) {
            val imageRight = r - l - paddingRight
            val imageTop = paddingTop + topInset
            imageView.layout(imageRight - imageView.measuredWidth, imageTop, imageRight, imageTop + imageView.measuredHeight)
        }
    }
}
