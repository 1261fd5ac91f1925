/*
 * Turns a video URL into an Intent for a suitable player and starts it. buildVideoIntent asks
 * VideoSourceResolver for a source type, based on the URL and the feed item's MIME type, service
 * and h264URL. It then builds a YouTube player, YouTube app, plain view or native player Intent.
 * launchVideo starts that Intent or shows an unsupported-format message. openVideoAd and
 * launchVideoActivity skip resolution and always open VideoActivity, and only openVideoAd waits
 * for a result.
 */
package ads

import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import flipboard.activities.BaseActivity
import flipboard.activities.TvVideoActivity
import flipboard.activities.VideoActivity
import flipboard.activities.YouTubePlayerActivity
import flipboard.model.Ad
import flipboard.model.AdMetricValues
import flipboard.model.FeedItem
import flipboard.service.FeedItemCache
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.Logger
import res.StringRes

object VideoIntentHelper {

    /**
     * Main function to build and return the appropriate Intent.
     */
    @JvmStatic
    fun buildVideoIntent(
        context: Context,
        sid: String?,
        sectionRemoteId: String?,
        sectionService: String?,
        feedItem: FeedItem?,
        videoUrl: String?,
        navFrom: String,
        logUsage: Boolean,
        autoPlay: Boolean,
        extra: String? = null,
        filter: UsageEvent.Filter? = null
    ): Intent? {
        // A null URL returns null before resolution, which launchVideo reports as an unsupported
        // format.
        if (videoUrl == null) return null

        // 1. Determine the source type
        val type = VideoSourceResolver.resolveSourceType(
            videoUrl,
            feedItem?.mimeType,
            feedItem?.service,
            feedItem?.h264URL
        )

        // 2. Build Intent based on type
        return when (type) {
            VideoSourceResolver.SourceType.YOUTUBE_API -> {
                // The id is the v query parameter, so ?v=abc123 gives abc123. A URL without it
                // yields null, and so no Intent.
                val id = Uri.parse(videoUrl).getQueryParameter("v")
                if (id != null) {
                    Intent(context, YouTubePlayerActivity::class.java).apply {
                        putExtra("youtube_video_id", id)
                        putExtra("sid", sid)
                        feedItem?.let { putExtra("extra_current_item", it.idString) }
                        putExtra("flipboard_nav_from", navFrom)
                        putExtra("flipboard_filter", filter)
                        putExtra("log_usage", logUsage)

                        // The launched-by extra is set only for preselected items. A Context that
                        // is not a BaseActivity gives false.
                        if (feedItem?.preselected == true) {
                            putExtra(
                                "launched_by_flipboard_activity",
                                (context as? BaseActivity)?.launchedByFlipboard ?: false
                            )
                        }

                        val log = YoutubeUtils.logger
                        // The log tag is Logger.tag alone for the main logger, and otherwise
                        // Logger.tag followed by ": " and the logger's name.
                        if (log.isEnabled) {
                            Log.d(
                                if (log == Logger.main) Logger.tag else Logger.tag + ": " + log.name,
                                "starting youtube player activity"
                            )
                        }
                    }
                } else null
            }

            VideoSourceResolver.SourceType.YOUTUBE_APP -> {
                val id = Uri.parse(videoUrl).getQueryParameter("v")
                try {
                    // Hands the id to whichever app handles the vnd.youtube scheme. A missing id
                    // gives null.
                    if (id != null) Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://$id")) else null
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                    null
                }
            }

            // Both web kinds open the unchanged URL with ACTION_VIEW, leaving the choice of
            // handler to the system.
            VideoSourceResolver.SourceType.YOUTUBE_WEBVIEW,
            VideoSourceResolver.SourceType.WEBVIEW -> {
                Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl))
            }

            VideoSourceResolver.SourceType.NATIVE -> {
                // Prefers the feed item's h264URL, falling back to the given URL when the item or
                // that field is null.
                val urlToPlay = feedItem?.h264URL ?: videoUrl
                TvVideoActivity.createIntent(
                    context,
                    urlToPlay,
                    feedItem?.mimeType,
                    navFrom,
                    sid,
                    sectionRemoteId,
                    sectionService,
                    autoPlay,
                    extra,
                    filter
                )
            }

            VideoSourceResolver.SourceType.INVALID -> {
                // An invalid URL is sent to ErrorReporter with the URL attached, then treated like
                // any other unplayable video.
                ErrorReporter.report(IllegalArgumentException("Invalid video URL"), "URL: $videoUrl")
                null
            }

            else -> null
        }
    }

    /**
     * Unified method to launch video. Shows a message if the video can't be played.
     */
    @JvmStatic
    fun launchVideo(
        context: Context,
        sid: String?,
        sectionRemoteId: String?,
        sectionService: String?,
        feedItem: FeedItem?,
        videoUrl: String?,
        navFrom: String,
        logUsage: Boolean,
        autoPlay: Boolean,
        extra: String? = null,
        filter: UsageEvent.Filter? = null
    ) {
        val intent = buildVideoIntent(
            context, sid, sectionRemoteId, sectionService, feedItem, videoUrl,
            navFrom, logUsage, autoPlay, extra, filter
        )

        // When no Intent is built, the message appears only if the Context is a BaseActivity.
        // Otherwise the call does nothing.
        if (intent != null) {
            context.startActivity(intent)
        } else {
            (context as? BaseActivity)?.messageHelper?.showInfo(context.getString(StringRes.cannot_play_unsupported_video_formats))
        }

    }

    /**
     * Launches the video player for a video ad and reports its result.
     */
    fun openVideoAd(
        activity: BaseActivity,
        view: View,
        feedItem: FeedItem?,
        videoUrl: String?,
        metricValues: AdMetricValues?,
        isVertical: Boolean,
        vastSeekTo: Int,
        firedQuartileMetrics: BooleanArray,
        section: Section?,
        onResult: (Intent?) -> Unit
    ) {
        // The Intent carries only the item's id, while the item itself goes into FeedItemCache for
        // the section first.
        feedItem?.let { FeedItemCache.putForSection(section, it) }
        val videoIntent = Intent(activity, VideoActivity::class.java).apply {
            putExtra("video_url", videoUrl)
            putExtra("impressionValues", metricValues)
            putExtra("vast_seek_to", vastSeekTo)
            putExtra("video_fired_imp", firedQuartileMetrics)
            putExtra("extra_is_portrait", isVertical)
            putExtra("feed_item_id", feedItem?.id)
            section?.let { putExtra("extra_section_id", it.sectionId) }
        }
        // Uses request code 101. The callback drops the request and result codes and passes on
        // only the returned data, which may be null. The scale-up animation grows from the tapped
        // view's full bounds.
        activity.launchForResult(videoIntent, 101, { _, _, data ->
            onResult.invoke(data)
        }, ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.width, view.height).toBundle())
    }

    /**
     * Launches the video player for the given video info.
     */
    @JvmStatic
    fun launchVideoActivity(context: Context, videoInfo: Ad.VideoInfo, section: Section?) {
        // Unlike openVideoAd, it sets no seek position, fired quartile flags or feed item id, and
        // it starts without waiting for a result.
        val videoIntent = Intent(context, VideoActivity::class.java).apply {
            putExtra("video_url", videoInfo.url)
            putExtra("impressionValues", videoInfo.metric_values)
            putExtra("extra_is_portrait", videoInfo.vertical)
            section?.let { putExtra("extra_section_id", it.sectionId) }
        }
        context.startActivity(videoIntent)
    }
}
