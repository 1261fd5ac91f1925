package flipboard.gui.section.item

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.google.android.gms.ads.nativead.NativeAdView
import flipboard.gui.FLMediaView
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ImageLoader

/**
 * The card of an ad in a feed: the image, title and text of the item the ad points to. The ad's
 * session runs while the card is attached to the window; [setOnPageOffsetChanged] hears whether
 * the card is shown on screen.
 */
class SectionItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val imageView = FLMediaView(context)
    private val titleView = TextView(context).apply {
        maxLines = 3
        ellipsize = TextUtils.TruncateAt.END
        textSize = 18f
    }
    private val textView = TextView(context).apply {
        maxLines = 3
        ellipsize = TextUtils.TruncateAt.END
    }

    /** Whether the ad's comments are shown with it. */
    var useAdComments = false
        private set

    private var onSessionBegun: (() -> Unit)? = null
    private var onSessionEnded: (() -> Unit)? = null
    private var onPageOffsetChanged: ((Boolean) -> Unit)? = null
    private var shown = false

    init {
        orientation = VERTICAL
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Shows the item [ad] points to (its refersTo), in [section].
     */
    fun bindItem(ad: FeedItem, section: Section?) {
        val content = ad.refersTo ?: ad
        titleView.text = content.title
        textView.text = content.plainText
        textView.visibility = if (content.plainText.isNullOrEmpty()) GONE else VISIBLE
        val image = content.availableImage
        if (image != null) {
            imageView.visibility = VISIBLE
            ImageLoader.createBuilder(context).withImage(image).into(imageView)
        } else {
            imageView.visibility = GONE
        }
    }

    /**
     * A native ad view holding this card, for ads that come as native ads.
     */
    fun createNativeAdView(): NativeAdView {
        (parent as? ViewGroup)?.removeView(this)
        return NativeAdView(context).also {
            it.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setOnSessionBegun(listener: () -> Unit) {
        onSessionBegun = listener
    }

    fun setOnSessionEnded(listener: () -> Unit) {
        onSessionEnded = listener
    }

    fun setOnPageOffsetChanged(listener: (Boolean) -> Unit) {
        onPageOffsetChanged = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onSessionBegun?.invoke()
    }

    override fun onDetachedFromWindow() {
        onSessionEnded?.invoke()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        if (isVisible != shown) {
            shown = isVisible
            onPageOffsetChanged?.invoke(isVisible)
        }
    }

    companion object {
        /**
         * A card inflated from [layoutId] (a layout whose root is this view), or a plain one for 0;
         * [integer] is the night mode of the screen (a UI_MODE_NIGHT value), when it is not the
         * app's own: at night the texts are drawn light.
         */
        @JvmStatic
        fun create(context: Context, @LayoutRes layoutId: Int, useAdComments: Boolean, integer: Int? = null): SectionItemView {
            val view = if (layoutId != 0) {
                LayoutInflater.from(context).inflate(layoutId, null, false) as SectionItemView
            } else {
                SectionItemView(context)
            }
            view.useAdComments = useAdComments
            if (integer == Configuration.UI_MODE_NIGHT_YES) {
                view.titleView.setTextColor(Color.WHITE)
                view.textView.setTextColor(Color.WHITE)
            }
            return view
        }
    }
}
