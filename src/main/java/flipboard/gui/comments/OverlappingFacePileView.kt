package flipboard.gui.comments

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import flipboard.util.ImageLoader
import res.R

/**
 * The avatars of a few people, each partly covering the one before it. A person without an image
 * shows the first letter of their name.
 */
class OverlappingFacePileView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /** One person of the pile. */
    data class Face(val name: String, val imageUrl: String?)

    private var avatarSize = (32 * resources.displayMetrics.density).toInt()
    private var faces: List<Face> = emptyList()

    fun setAvatarSize(size: Int) {
        avatarSize = size
        setFacePileList(faces)
    }

    /**
     * Shows the first [MAX_FACES] of the faces, each shifted by two thirds of an avatar from the
     * previous one.
     */
    fun setFacePileList(faces: List<Face>) {
        this.faces = faces
        removeAllViews()
        val step = avatarSize * 2 / 3
        faces.take(MAX_FACES).forEachIndexed { index, face ->
            val params = LayoutParams(avatarSize, avatarSize, Gravity.START or Gravity.CENTER_VERTICAL)
            params.marginStart = index * step
            val url = face.imageUrl
            if (url.isNullOrEmpty()) {
                addView(InitialView(context, face.name), params)
            } else {
                val image = ImageView(context)
                addView(image, params)
                ImageLoader.createBuilder(context).withFallbackUrl(url).circleCrop().into(image)
            }
        }
    }

    /** A circle with the first letter of a name. */
    private class InitialView(context: Context, name: String) : android.view.View(context) {
        private val letter = name.trim().take(1).uppercase()
        private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.text_secondary) }
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, android.R.color.white)
            textAlign = Paint.Align.CENTER
        }

        override fun onDraw(canvas: Canvas) {
            val radius = minOf(width, height) / 2f
            canvas.drawCircle(width / 2f, height / 2f, radius, circlePaint)
            textPaint.textSize = radius
            canvas.drawText(letter, width / 2f, height / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
        }
    }

    private companion object {
        const val MAX_FACES = 3
    }
}
