package flipboard.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.VideoView

/**
 * Plays one video from its URL, full screen. It ends with RESULT_OK and the position reached
 * ("vast_seek_to"), so a player opened again starts there, and the quartile flags it was given
 * ("video_fired_imp"), with each quarter of the video played since marked.
 */
open class VideoActivity : BaseActivity() {
    protected lateinit var videoView: VideoView
    private var firedQuartiles: BooleanArray? = null

    override fun getScreenName(): String = "video"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(EXTRA_VIDEO_URL)
        if (url == null) {
            finish()
            return
        }
        if (intent.hasExtra(EXTRA_IS_PORTRAIT)) {
            requestedOrientation = if (intent.getBooleanExtra(EXTRA_IS_PORTRAIT, false)) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        firedQuartiles = intent.getBooleanArrayExtra(EXTRA_FIRED_QUARTILES)
        videoView = VideoView(this)
        val container = FrameLayout(this)
        container.addView(videoView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setContentView(container)
        videoView.setMediaController(MediaController(this).also { it.setAnchorView(videoView) })
        videoView.setVideoPath(url)
        val seekTo = savedInstanceState?.getInt(EXTRA_SEEK_TO) ?: intent.getIntExtra(EXTRA_SEEK_TO, 0)
        videoView.setOnPreparedListener {
            if (seekTo > 0) videoView.seekTo(seekTo)
            if (shouldAutoPlay()) videoView.start()
        }
        videoView.setOnCompletionListener { markQuartiles(1f) }
    }

    /** Whether playback starts as soon as the video is ready. */
    protected open fun shouldAutoPlay(): Boolean = true

    override fun onPause() {
        if (this::videoView.isInitialized) {
            markQuartiles(progress())
            videoView.pause()
        }
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (this::videoView.isInitialized) outState.putInt(EXTRA_SEEK_TO, videoView.currentPosition)
    }

    override fun finish() {
        if (this::videoView.isInitialized) {
            markQuartiles(progress())
            setResult(Activity.RESULT_OK, Intent()
                .putExtra(EXTRA_SEEK_TO, videoView.currentPosition)
                .putExtra(EXTRA_FIRED_QUARTILES, firedQuartiles))
        }
        super.finish()
    }

    private fun progress(): Float =
        if (videoView.duration > 0) videoView.currentPosition.toFloat() / videoView.duration else 0f

    /** Marks every quarter of the video reached at [fraction] of it; one flag a quarter. */
    private fun markQuartiles(fraction: Float) {
        val flags = firedQuartiles ?: return
        for (i in flags.indices) {
            if (fraction >= (i + 1).toFloat() / flags.size) flags[i] = true
        }
    }

    companion object {
        const val EXTRA_VIDEO_URL = "video_url"
        const val EXTRA_SEEK_TO = "vast_seek_to"
        const val EXTRA_FIRED_QUARTILES = "video_fired_imp"
        const val EXTRA_IS_PORTRAIT = "extra_is_portrait"
    }
}
