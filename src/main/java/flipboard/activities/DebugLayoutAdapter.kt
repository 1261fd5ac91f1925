/*
 * Reflection reads every field of the generated R.layout class. The result is one sorted list that
 * the adapter uses for its rows and, as the view's item-click listener, for the dialog.
 */
package flipboard.activities

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.app.R

/**
 * The app's layouts, by name; a tap shows the picked layout inflated in a dialog, or why it could
 * not be inflated.
 */
class DebugLayoutAdapter(private val context: Context) : BaseAdapter(), AdapterView.OnItemClickListener {

    private class LayoutEntry(val name: String, val resId: Int)

    /**
     * Each field is a static int, so getInt(null) reads it without an instance. Sorting by name
     * fixes the positions that every method below uses to index this list.
     */
    private val layouts: List<LayoutEntry> = R.layout::class.java.fields
        .map { LayoutEntry(it.name, it.getInt(null)) }
        .sortedBy { it.name }

    override fun getCount(): Int = layouts.size

    override fun getItem(position: Int): Any = layouts[position]

    /**
     * The resource id doubles as the row id.
     */
    override fun getItemId(position: Int): Long = layouts[position].resId.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused only if it is a TextView; otherwise a new simple_list_item_1
        // row is inflated.
        val view = convertView as? TextView
            ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
        view.text = layouts[position].name
        return view
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val entry = layouts[position]
        val builder = MaterialAlertDialogBuilder(context).setTitle(entry.name)
        try {
            builder.setView(LayoutInflater.from(context).inflate(entry.resId, null, false))
        } catch (e: Exception) {
            // Any exception from inflating becomes the dialog's text, so one broken layout does
            // not end the screen.
            builder.setMessage(e.toString())
        }
        builder.setPositiveButton(android.R.string.ok, null).show()
    }
}
