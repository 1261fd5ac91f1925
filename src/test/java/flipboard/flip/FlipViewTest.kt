/*
 * Checks FlipView's page bounds and its header and footer with a bare adapter whose pages are
 * blank full-size views, without starting the app. This class sets no @LazyApplication, so context
 * is the application Robolectric creates for each test. Turning past either end leaves the index
 * where it was. The header is visible only on page 0, and the footer only on the last page.
 */
package flipboard.flip

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FlipViewTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Every page has the same view type and binds nothing, so only the count affects the tests.
     */
    private fun pages(count: Int) = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = count
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    }

    @Test
    fun turningStopsAtTheEnds() {
        val flipView = FlipView(context)
        flipView.setAdapter(pages(2))
        flipView.previous()
        assertEquals(0, flipView.getCurrentPageIndex())
        // With two pages, the first next reaches index 1 and the second changes nothing, so the
        // index stays at 1.
        flipView.next()
        flipView.next()
        assertEquals(1, flipView.getCurrentPageIndex())
    }

    @Test
    fun theHeaderShowsOnTheFirstPageAndTheFooterOnTheLast() {
        val flipView = FlipView(context)
        val header = View(context)
        val footer = View(context)
        flipView.setHeaderView(header, null)
        flipView.setFooterView(footer, null)
        flipView.setAdapter(pages(3))
        assertEquals(View.VISIBLE, header.visibility)
        assertEquals(View.INVISIBLE, footer.visibility)
        // Index 2 is the last of the three pages, where the header and footer swap visibility.
        flipView.flipTo(2, false)
        assertEquals(View.INVISIBLE, header.visibility)
        assertEquals(View.VISIBLE, footer.visibility)
    }
}
