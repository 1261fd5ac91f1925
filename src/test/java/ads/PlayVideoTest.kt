package ads

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.TvVideoActivity
import flipboard.app.AppUnderTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/** Playing a video: a video item tapped in the home feed is routed to the player its source needs. */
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

    @Test
    fun `a video file of the feed opens in the app's player`() {
        val app = AppUnderTest.start(mapOf("uid" to "1001", "first_launch_done" to true)).also { app = it }
        val home = app.open(app.launcherIntent())
        // The home pager's pages are the section feeds.
        val pager = find(home.window.decorView) { it is RecyclerView } as RecyclerView
        val feed = find(pager.getChildAt(0)) { it is RecyclerView } as RecyclerView
        var title: View? = null
        repeat(20) {
            title = title ?: find(feed) { it is TextView && it.isShown && it.text.contains(VIDEO_TITLE) }
            if (title == null) {
                feed.scrollBy(0, feed.height / 2)
                app.settle(2)
            }
        }
        var clicked: View? = title
        while (clicked != null && !clicked.hasOnClickListeners()) clicked = clicked.parent as? View
        clicked!!.performClick()
        app.settle()

        val started = shadowOf(app.application).nextStartedActivity ?: shadowOf(home).nextStartedActivity
        assertEquals(TvVideoActivity::class.java.name, started.component?.className)
        assertEquals("https://video.news.example/chip.mp4", started.getStringExtra("video_url"))
    }

    private companion object {
        const val VIDEO_TITLE = "How a chip is made"
    }
}
