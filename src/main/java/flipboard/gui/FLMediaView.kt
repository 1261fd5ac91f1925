package flipboard.gui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.DrawableRes
import com.squareup.picasso.Picasso
import flipboard.util.ImageLoader

/**
 * Frame that shows one image (or animated GIF) loaded by [ImageLoader]. It keeps the image's
 * aspect ratio once the loader tells it the size, shows the download progress of GIFs, and in
 * on-demand network mode holds the pending request until the user taps it.
 */
open class FLMediaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private var imageView: ImageView? = null
    private var progressView: ProgressBar? = null
    private var scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP

    /** Height over width of the image shown, or 0 when unknown. */
    private var aspectRatio = 0f

    /**
     * The request left waiting in on-demand mode; a tap on the view runs it.
     */
    var onDemandImageUrl: ImageLoader.ImageRequestBuilder? = null

    /**
     * Animated images play only while the view is attached and its window visible.
     */
    val isPlaying: Boolean
        get() = isAttachedToWindow && windowVisibility == VISIBLE

    fun getOrCreateImageView(): ImageView {
        return imageView ?: ImageView(context).also {
            it.scaleType = scaleType
            addView(it, 0, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            imageView = it
        }
    }

    fun setScaleType(scaleType: ImageView.ScaleType) {
        this.scaleType = scaleType
        imageView?.scaleType = scaleType
    }

    fun setImageResource(@DrawableRes resId: Int) {
        getOrCreateImageView().setImageResource(resId)
    }

    fun setImageDrawable(drawable: Drawable?) {
        getOrCreateImageView().setImageDrawable(drawable)
    }

    /**
     * The image's size in pixels; the view's height follows its width in that ratio. A zero side
     * forgets the ratio.
     */
    fun setAspectRatio(width: Int, height: Int) {
        val ratio = if (width > 0 && height > 0) height.toFloat() / width else 0f
        if (ratio != aspectRatio) {
            aspectRatio = ratio
            requestLayout()
        }
    }

    /**
     * Download progress from 0 to 1; the bar shows while the download runs and hides at 1.
     */
    fun setDownloadProgress(progress: Float) {
        if (progress >= 1f) {
            progressView?.visibility = GONE
            return
        }
        val bar = progressView ?: ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).also {
            it.max = PROGRESS_MAX
            addView(it, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
            progressView = it
        }
        bar.progress = (progress.coerceAtLeast(0f) * PROGRESS_MAX).toInt()
        bar.visibility = VISIBLE
    }

    /**
     * Cancels a running load and empties the view for reuse.
     */
    fun clear() {
        onDemandImageUrl = null
        imageView?.let {
            Picasso.get().cancelRequest(it)
            it.setImageDrawable(null)
        }
        progressView?.visibility = GONE
    }

    override fun performClick(): Boolean {
        val pending = onDemandImageUrl
        if (pending != null) {
            onDemandImageUrl = null
            pending.disableOnDemandLoading().into(this)
            return true
        }
        return super.performClick()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (aspectRatio > 0f && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY &&
            MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
        ) {
            var height = (MeasureSpec.getSize(widthMeasureSpec) * aspectRatio).toInt()
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = minOf(height, MeasureSpec.getSize(heightMeasureSpec))
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    private companion object {
        const val PROGRESS_MAX = 100
    }
}
