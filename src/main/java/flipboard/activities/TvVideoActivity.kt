/*
 * Plays a video through VideoActivity, reading auto-play from the intent with true as the default
 * and reporting its own screen name. createIntent bundles the URL under VideoActivity's key
 * together with section and usage extras.
 */
package flipboard.activities

import android.content.Context
import android.content.Intent
import flipboard.toolbox.usage.UsageEvent

/** Plays a feed item's video in the app's own player, starting at once when asked to. */
class TvVideoActivity : VideoActivity() {
    override fun getScreenName(): String = "item_video"

    /**
     * Defaults to true, like VideoActivity, so an intent without the extra still starts playback
     * once the video is prepared.
     */
    override fun shouldAutoPlay(): Boolean = intent.getBooleanExtra(EXTRA_AUTO_PLAY, true)

    companion object {
        private const val EXTRA_MIME_TYPE = "extra_mime_type"
        private const val EXTRA_NAV_FROM = "flipboard_nav_from"
        private const val EXTRA_SECTION_ID = "sid"
        private const val EXTRA_SECTION_REMOTE_ID = "extra_section_remote_id"
        private const val EXTRA_SECTION_SERVICE = "extra_section_service"
        private const val EXTRA_AUTO_PLAY = "extra_auto_play"
        private const val EXTRA_EXTRA = "extra_video_extra"
        private const val EXTRA_FILTER = "flipboard_filter"

        // The URL goes under EXTRA_VIDEO_URL, the key VideoActivity reads; a null url makes that
        // activity finish at once. The other extras are stored as given, nulls included.
        @JvmStatic
        fun createIntent(
            context: Context,
            url: String?,
            mimeType: String?,
            navFrom: String?,
            sid: String?,
            sectionRemoteId: String?,
            sectionService: String?,
            autoPlay: Boolean,
            extra: String?,
            filter: UsageEvent.Filter?
        ): Intent = Intent(context, TvVideoActivity::class.java)
            .putExtra(EXTRA_VIDEO_URL, url)
            .putExtra(EXTRA_MIME_TYPE, mimeType)
            .putExtra(EXTRA_NAV_FROM, navFrom)
            .putExtra(EXTRA_SECTION_ID, sid)
            .putExtra(EXTRA_SECTION_REMOTE_ID, sectionRemoteId)
            .putExtra(EXTRA_SECTION_SERVICE, sectionService)
            .putExtra(EXTRA_AUTO_PLAY, autoPlay)
            .putExtra(EXTRA_EXTRA, extra)
            .putExtra(EXTRA_FILTER, filter)
    }
}
