package ads

import android.app.Activity
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import flipboard.util.Logger

/** The YouTube player. */
object YoutubeUtils {

    @JvmField
    val logger: Logger = Logger.create("youtube")

    /** A new player fragment; the activity adds it and then initializes it. */
    @JvmStatic
    fun createPlayerRequest(activity: Activity): YouTubePlayerSupportFragment = YouTubePlayerSupportFragment()
}
