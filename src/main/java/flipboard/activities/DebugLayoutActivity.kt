/*
 * Lists the layout templates in a debug screen. It inflates its own copy of `debug_layout` and
 * sets it as content, replacing the view set by the first `setContentView`. One
 * `DebugLayoutAdapter` serves as both the data source and the item-click listener.
 */
package flipboard.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ListView
import flipboard.service.FlipboardManager
import res.Layouts
import res.ResIds

class DebugLayoutActivity: BaseActivity() {
    override fun getScreenName(): String {
        return "debug_layout"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Layouts.debug_layout)
        val container = View.inflate(this, Layouts.debug_layout, null)
        val vg = container as ViewGroup

        val adapter = DebugLayoutAdapter(
            this
        )

        // On TV the list is removed, and a two-column grid is appended to the end of the container
        // in its place.
        if (FlipboardManager.getInstance().isTv) {
            vg.removeView(vg.findViewById(ResIds.debug_layout_list))
            val gridView = GridView(this)
            gridView.adapter = adapter
            gridView.numColumns = 2
            gridView.onItemClickListener = adapter
            vg.addView(gridView)
        } else {
            val listView = vg.findViewById<ListView>(ResIds.debug_layout_list)
            listView.adapter = adapter
            listView.onItemClickListener = adapter
        }

        toolbar.title = "Layout templates"
        setContentView(container)
    }
}
