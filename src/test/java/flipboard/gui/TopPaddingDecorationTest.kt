package flipboard.gui

import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TopPaddingDecorationTest {
    @Test
    fun onlyTheFirstItemsGetTheTopPadding() {
        val context = RuntimeEnvironment.getApplication()
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 3
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        list.addItemDecoration(TopPaddingDecoration(1, 24))
        list.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY))
        list.layout(0, 0, 100, 400)
        val offsets = (0 until list.childCount).map { list.layoutManager!!.getTopDecorationHeight(list.getChildAt(it)) }
        assertEquals(listOf(24, 0, 0), offsets)
    }
}
