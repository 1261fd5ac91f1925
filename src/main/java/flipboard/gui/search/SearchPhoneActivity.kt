/*
 * Builds its layout in code, with a SearchView above a RecyclerView that fills the rest of the
 * screen. A submitted query, or one passed in the starting intent, goes to runSearch. runSearch
 * cancels any earlier request, fetches the aggregated results on the io scheduler and, on the main
 * thread, flattens each category into a heading row followed by its result rows. The adapter shows
 * headings bold and not clickable, while result rows open their section. The single search
 * disposable is the only request state; it is disposed when a new search starts and when the
 * screen is destroyed.
 */
package flipboard.gui.search

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.BaseActivity
import flipboard.gui.section.SectionLauncher
import flipboard.model.SearchResultItem
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Search for topics, magazines and people: the results of a query, grouped by kind; a tap opens
 * the section.
 */
class SearchPhoneActivity : BaseActivity() {
    private val adapter = ResultAdapter()
    private var search: Disposable? = null

    override fun getScreenName(): String = "search"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val searchView = SearchView(this)
        val list = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@SearchPhoneActivity)
            adapter = this@SearchPhoneActivity.adapter
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(searchView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // Height 0 with weight 1 gives the list all the space below the search field.
            addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                runSearch(query)
                return true
            }

            // Returning false leaves typing to the SearchView's own handling; a search runs only
            // on submit.
            override fun onQueryTextChange(newText: String): Boolean = false
        })
        // A missing or blank query runs nothing. setQuery is called without submit, so the
        // listener does not fire and runSearch runs exactly once here.
        intent.getStringExtra(EXTRA_QUERY)?.takeIf { it.isNotBlank() }?.let { query ->
            searchView.setQuery(query, false)
            runSearch(query)
        }
    }

    override fun onDestroy() {
        // Disposing stops a late response from updating the adapter of a destroyed screen.
        search?.dispose()
        super.onDestroy()
    }

    private fun runSearch(query: String) {
        // Cancelling the previous request keeps a slower, older response from overwriting newer
        // results.
        search?.dispose()
        // A null stream gives an empty list. A category with two results gives three rows: its
        // heading, titled by categoryTitle or else category, then the two results. A failure is
        // only logged, and the list keeps its previous rows.
        search = FlipboardManager.instance.flapClient.client.searchSectionsAggregate(query, RESULTS_PER_KIND)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                adapter.setRows(result.stream.orEmpty().flatMap { category ->
                    listOf(Row(category.categoryTitle ?: category.category, null)) +
                        category.searchResultItems.orEmpty().map { Row(it.title, it) }
                })
            }, { FlipboardManager.instance.log.warning("search for %s failed: %s", query, it.message) })
    }

    /** A kind heading (no item) or one result. */
    private class Row(val title: String?, val item: SearchResultItem?)

    private inner class ResultAdapter : RecyclerView.Adapter<RowHolder>() {
        private var rows: List<Row> = emptyList()

        fun setRows(rows: List<Row>) {
            this.rows = rows
            // The whole list is replaced, so every visible row is rebound.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = rows.size

        /**
         * All rows share one holder type; viewType is ignored.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder = RowHolder(parent.context)

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val row = rows[position]
            val item = row.item
            holder.title.text = row.title
            holder.title.setTypeface(null, if (item == null) Typeface.BOLD else Typeface.NORMAL)
            holder.description.text = item?.description
            holder.description.visibility = if (item?.description.isNullOrEmpty()) TextView.GONE else TextView.VISIBLE
            // Headings get a null listener because holders are reused, and a heading may receive a
            // holder last bound to a clickable result.
            holder.itemView.setOnClickListener(if (item == null) null else View.OnClickListener {
                SectionLauncher.createFromSearchResult(item).open(this@SearchPhoneActivity, "search")
            })
        }
    }

    /** A list row of two texts, the title above the description; the view history uses it too. */
    class RowHolder(context: Context) : RecyclerView.ViewHolder(LinearLayout(context)) {
        val title = TextView(context)
        val description = TextView(context)

        init {
            // The constructor passes a LinearLayout as itemView, so this cast holds.
            val row = itemView as LinearLayout
            val padding = (16 * context.resources.displayMetrics.density).toInt()
            row.orientation = LinearLayout.VERTICAL
            row.setPadding(padding, padding / 2, padding, padding / 2)
            // The row is built without a parent, so its list layout params are set here: full
            // width, height of its content.
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            row.addView(title)
            row.addView(description)
        }
    }

    companion object {
        private const val EXTRA_QUERY = "extra_query"
        private const val RESULTS_PER_KIND = 10

        /** Opens the search with [query] already run. */
        @JvmStatic
        fun openWithQuery(context: Context, query: String?) {
            // A null query is still put into the extra; onCreate then treats it as missing and
            // runs no search.
            context.startActivity(Intent(context, SearchPhoneActivity::class.java).putExtra(EXTRA_QUERY, query))
        }
    }
}
