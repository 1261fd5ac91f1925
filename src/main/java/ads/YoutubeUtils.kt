package ads

import android.app.Activity
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import flipboard.util.Logger

/** The YouTube player. */
object YoutubeUtils {

    @JvmField
    val logger: Logger = Logger.create("youtube")

    /** A new player fragment, initialized with the activity as its listener; the activity adds it. */
    @JvmStatic
    fun <T> createPlayerRequest(activity: T): YouTubePlayerSupportFragment where T : Activity, T : YouTubePlayer.OnInitializedListener =
        YouTubePlayerSupportFragment().apply { initialize(DEVELOPER_KEY, activity) }

    // A placeholder, like the activity's own on a retry: the real key is not part of the code.
    private const val DEVELOPER_KEY = "YOUTUBE_API_KEY_PLACEHOLDER"
}
