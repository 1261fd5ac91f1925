/*
 * Builds a search screen in code: a single-line query field above a list of results. Each search
 * runs on the IO scheduler, and its reply replaces the list's adapter on the main thread. A tap
 * turns the chosen result into a section, preferring the one the user already has, and hands it to
 * the callback.
 */
package picker

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import app.util.subscribeOnIo
import flipboard.app.R
import flipboard.model.SearchResultItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * Finds a section by searching the server: a query field and the results; a tap reports the
 * picked section to [onSectionPicked].
 *
 * @param initialQuery searched for as soon as the view is built, when given
 * @param topicsOnly only topics are offered, not magazines or people
 */
class SectionPickerPresenter(
    private val activity: Activity,
    private val initialQuery: String?,
    private val topicsOnly: Boolean,
    private val onSectionPicked: (Section) -> Unit
) {
    private class ResultItem(val item: SearchResultItem) {
        /**
         * ArrayAdapter shows each row through toString, so the title is shown, then the remote id,
         * then an empty row.
         */
        override fun toString(): String = item.title ?: item.remoteid ?: ""
    }

    fun buildView(): View {
        val queryInput = EditText(activity).apply {
            setHint(R.string.section_picker_hint)
            setSingleLine()
            imeOptions = EditorInfo.IME_ACTION_SEARCH
        }
        val results = ListView(activity)
        // Rows are always ResultItem, because search is the only place that sets the adapter.
        results.setOnItemClickListener { parent, _, position, _ ->
            val picked = (parent.getItemAtPosition(position) as ResultItem).item
            val user = FlipboardManager.instance.user
            // Reusing the user's existing section keeps its state; only unknown remote ids get a
            // fresh Section. The toString call cannot produce "null" here, because search drops
            // results without a remote id.
            onSectionPicked(user.findSectionByRemoteId(picked.remoteid.toString()) ?: Section(picked))
        }
        // Any editor action runs the search, not only the search key. Returning true consumes the
        // action.
        queryInput.setOnEditorActionListener { view, _, _ ->
            search(view.text.toString(), results)
            true
        }
        if (!initialQuery.isNullOrBlank()) {
            queryInput.setText(initialQuery)
            // The initial query is searched right away, so the list fills without the user
            // pressing anything.
            search(initialQuery, results)
        }
        return LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(queryInput)
            // A height of zero with weight 1 makes the list take all the height the query field
            // leaves over.
            addView(results, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    private fun search(query: String, results: ListView) {
        // Blank or whitespace-only queries send no request and leave the current results in place.
        if (query.isBlank()) return
        FlipboardManager.instance.flapClient.api.searchSections(query, null)
            .subscribeOnIo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ reply ->
                val items = reply.stream.orEmpty()
                    .flatMap { it.searchResultItems.orEmpty() }
                    .filter { it.remoteid != null && (!topicsOnly || it.feedType == SearchResultItem.FEED_TYPE_TOPIC) }
                    .map(::ResultItem)
                // The new adapter replaces the previous results. With topicsOnly, every result
                // whose feed type is not a topic has already been dropped.
                results.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, items)
            }, { FlipboardManager.instance.log.warning("section search: %s", it.message) })
    }
}
