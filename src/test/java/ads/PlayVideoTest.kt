package ads

import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.TvVideoActivity
import flipboard.activities.YouTubePlayerActivity
import flipboard.app.AppUnderTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast

/**
 * Playing a video: a video item tapped in the home feed is routed to the player its source needs; a
 * YouTube video opens the YouTube player, which says why it can't play on a device without the YouTube service.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PlayVideoTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    private fun find(view: View, test: (View) -> Boolean): View? = when {
        test(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), test) }
        else -> null
    }

    /** Taps the item of the home feed's first page that shows [title]; returns the screen it starts. */
    private fun tapInHome(app: AppUnderTest, title: String): android.content.Intent {
        val home = app.open(app.launcherIntent())
        // Scrolled down until the item shows, however long the feed takes to load.
        var shown: View? = null
        app.settleUntil {
            // The home pager's pages are the section feeds; they are made again once the user's sections come in.
            val pager = find(home.window.decorView) { it is RecyclerView } as RecyclerView
            val feed = pager.getChildAt(0)?.let { page -> find(page) { it is RecyclerView } } as RecyclerView?
            shown = feed?.let { list -> find(list) { it is TextView && it.isShown && it.text.contains(title) } }
            if (shown == null) feed?.scrollBy(0, feed.height / 2)
            shown != null
        }
        var clicked: View? = shown
        while (clicked != null && !clicked.hasOnClickListeners()) clicked = clicked.parent as? View
        clicked!!.performClick()
        app.settle()

        return shadowOf(app.application).nextStartedActivity ?: shadowOf(home).nextStartedActivity
    }

    @Test
    fun `a video file of the feed opens in the app's player`() {
        val app = AppUnderTest.start(mapOf("uid" to "1001", "first_launch_done" to true)).also { app = it }
        val started = tapInHome(app, VIDEO_TITLE)
        assertEquals(TvVideoActivity::class.java.name, started.component?.className)
        assertEquals("https://video.news.example/chip.mp4", started.getStringExtra("video_url"))
    }

    @Test
    fun `a YouTube video of the feed opens the YouTube player, which reports the missing service`() {
        val app = AppUnderTest.start(mapOf("uid" to "1001", "first_launch_done" to true)).also { app = it }
        // The YouTube app is installed (the player uses its service, which the device lacks).
        shadowOf(app.application.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.youtube" })
        val started = tapInHome(app, YOUTUBE_TITLE)
        assertEquals(YouTubePlayerActivity::class.java.name, started.component?.className)
        assertEquals("nightmarket1", started.getStringExtra("youtube_video_id"))

        val player = app.open(started)
        app.settle()
        assertEquals(player.getString(res.StringRes.youtube_error_format, "SERVICE_MISSING"), ShadowToast.getTextOfLatestToast())
    }

    private companion object {
        const val VIDEO_TITLE = "How a chip is made"
        const val YOUTUBE_TITLE = "A walk through the night market"
    }
}
