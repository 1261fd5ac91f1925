/*
 * Lays out a list of fixed-height rows, scrolls it a known amount, and checks which row the
 * navigator snaps to and how far it would scroll. A predicate passed to the navigator bars one row
 * from being a snap target.
 */
package app.feed.items

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SectionNavigatorTest {

    @Test
    fun snapsToTheNearestRowThatMaySnapSkippingTheOthers() {
        val context = RuntimeEnvironment.getApplication()
        val layoutManager = LinearLayoutManager(context)
        // There are 20 rows, each 100 px tall, so positions follow directly from the scroll
        // offset.
        val recyclerView = RecyclerView(context).apply {
            this.layoutManager = layoutManager
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(View(parent.context).apply {
                        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100)
                    }) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
                override fun getItemCount() = 20
            }
        }
        // Row 1 stands for a row the feed never snaps to (a divider, say).
        val navigator = SectionNavigator { child -> layoutManager.getPosition(child) != 1 }
        navigator.attach(recyclerView)
        // Measuring and laying out at 400×500 gives the list real bounds, which findSnapView needs
        // in order to compare child positions.
        recyclerView.measure(
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY)
        )
        recyclerView.layout(0, 0, 400, 500)

        // Row 0 now starts 90 px above the top, row 1 10 px below it and row 2 110 px below it.
        recyclerView.scrollBy(0, 90)

        // Row 1 is nearest, only 10 px away, but the predicate excludes it. Row 0 at 90 px beats
        // row 2 at 110 px, so row 0 is chosen.
        val target = navigator.findSnapView(layoutManager)!!
        assertEquals(0, layoutManager.getPosition(target))
        // The x distance is 0 for a vertical list. A y distance of -90 scrolls back up until row
        // 0's top meets the list's top.
        assertArrayEquals(intArrayOf(0, -90), navigator.calculateDistanceToFinalSnap(layoutManager, target))
    }
}
