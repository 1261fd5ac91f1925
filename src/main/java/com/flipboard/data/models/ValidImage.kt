package com.flipboard.data.models

import android.graphics.PointF
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * An image that can be shown: its URL (and the URLs of its other sizes), its size and its
 * colours. Built from the server's images by the conversions next to the feed models.
 */
@Parcelize
class ValidImage(
    val url: String,
    /** The image's path on the image server, when the server gave it. */
    val path: String? = null,
    val smallUrl: String? = null,
    val mediumUrl: String? = null,
    val largeUrl: String? = null,
    val xlargeUrl: String? = null,
    val width: Int = 0,
    val height: Int = 0,
    val dominantColors: IntArray = IntArray(0),
    /** The point to keep in view when the image is cropped, as fractions of its size. */
    val focusPoint: PointF = PointF(0.5f, 0.5f),
    /** False for animated images. */
    val isStill: Boolean = true,
    /** Set by the server for images that must not be shown as an item's picture. */
    val isExcluded: Boolean = false,
    /** A small square picture of a person or a section. */
    val isAvatar: Boolean = false,
) : Parcelable {

    /** width / height, or 0 when the size is unknown. */
    val aspectRatio: Float
        get() = if (width > 0 && height > 0) width.toFloat() / height else 0f

    /** An image of a known size can be laid out. */
    val isUsable: Boolean
        get() = width > 0 && height > 0

    /** The largest URL there is. */
    val largestUrl: String
        get() = xlargeUrl ?: largeUrl ?: mediumUrl ?: smallUrl ?: url

    /**
     * The smallest URL that covers [width] x [height] px on a screen of the given density, else
     * the largest there is.
     */
    fun bestUrl(width: Int, height: Int, xdpi: Float, ydpi: Float): String {
        // Sizes on screens denser than 320 dpi are asked for at 320 dpi.
        val scale = maxOf(xdpi, ydpi).let { if (it > 320f) 320f / it else 1f }
        val needed = (maxOf(width, height) * scale).toInt()
        val bySize = listOf(SMALL_MAX to smallUrl, MEDIUM_MAX to mediumUrl, LARGE_MAX to largeUrl)
        return bySize.firstOrNull { (max, u) -> u != null && needed <= max }?.second ?: largestUrl
    }

    companion object {
        private const val SMALL_MAX = 240
        private const val MEDIUM_MAX = 500
        private const val LARGE_MAX = 1000

        /** An image known only by its URL, or an avatar known only by its URL. */
        fun create(url: String? = null, avatarUrl: String? = null): ValidImage? {
            return when {
                url != null -> ValidImage(url = url)
                avatarUrl != null -> ValidImage(url = avatarUrl, isAvatar = true)
                else -> null
            }
        }
    }
}
