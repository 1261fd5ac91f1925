/*
 * Shows the stored view history in a vertical list and logs that the screen was entered. [open]
 * puts the caller's navigation source in the intent, and onCreate reads it back for the usage
 * event, together with the number of entries. The entries are read from ViewHistory once, when the
 * screen is created, so items opened while the screen stays open show up only after it is created
 * again.
 */
package flipboard.history

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import flipboard.gui.search.SearchPhoneActivity.RowHolder
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.BaseActivity
import flipboard.toolbox.usage.UsageEvent
import res.R

/**
 * The list of items the user opened, newest first; a tap opens the item's page.
 */
class ViewHistoryActivity : BaseActivity() {

    override fun getScreenName(): String = "view_history"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.view_history)
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = HistoryAdapter(ViewHistory.entries())
        setContentView(list)
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
            .set(UsageEvent.CommonEventData.type, "view_history")
            .set(UsageEvent.CommonEventData.nav_from, intent.getStringExtra(EXTRA_NAV_FROM))
            .set(UsageEvent.CommonEventData.number_items, (list.adapter as HistoryAdapter).itemCount)
            .submit()
    }

    /**
     * Rows reuse the search screen's holder, and titles are made bold once when each holder is
     * created rather than on every bind.
     */
    private inner class HistoryAdapter(private val entries: List<ViewHistory.Entry>) : RecyclerView.Adapter<RowHolder>() {
        override fun getItemCount(): Int = entries.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
            RowHolder(parent.context).apply { title.setTypeface(title.typeface, Typeface.BOLD) }

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val entry = entries[position]
            // An entry without a title shows its source URL instead, and the second line shows
            // only that URL's host; with neither, both lines are left empty.
            holder.title.text = entry.title ?: entry.sourceURL
            holder.description.text = entry.sourceURL?.let { Uri.parse(it).host }
            // An entry without a source URL still gets a click listener, but the listener does
            // nothing.
            holder.itemView.setOnClickListener {
                entry.sourceURL?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
            }
        }
    }

    companion object {
        private const val EXTRA_NAV_FROM = "extra_nav_from"

        @JvmStatic
        fun open(context: Context, navFrom: String) {
            context.startActivity(Intent(context, ViewHistoryActivity::class.java).putExtra(EXTRA_NAV_FROM, navFrom))
        }
    }
}
