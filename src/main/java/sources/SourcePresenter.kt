package sources

import ads.Source
import android.app.Activity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import flipboard.app.R
import flipboard.service.Section

/**
 * The sources chosen for a new board: a list of sections, each removed by a tap, and a row to add
 * one, which asks [onAddSource] to pick it. Every change of the list goes to [onSourcesChanged].
 */
class SourcePresenter(
    private val activity: Activity,
    private val onSourcesChanged: (List<SectionSource>) -> Unit,
    private val onAddSource: (SourcePresenter) -> Unit
) {
    /** A section the board follows. */
    class SectionSource(val section: Section) : Source() {
        fun sourceId(): String = section.remoteId

        override fun toString(): String = section.title ?: section.remoteId
    }

    private val sources = ArrayList<SectionSource>()
    private val listView: ListView by lazy { buildList() }

    /** The presenter's view; the same view on every call. */
    fun view(): View = listView

    /** Adds the section picked for the board, unless it is already one of its sources. */
    fun onSectionSelected(section: Section) {
        if (sources.none { it.sourceId() == section.remoteId }) {
            sources += SectionSource(section)
            refresh()
        }
    }

    private fun buildList(): ListView {
        val list = ListView(activity)
        list.setOnItemClickListener { _, _, position, _ ->
            if (position == sources.size) {
                onAddSource(this)
            } else {
                sources.removeAt(position)
                refresh()
            }
        }
        list.adapter = adapter()
        return list
    }

    private fun adapter(): ArrayAdapter<String> =
        ArrayAdapter(activity, android.R.layout.simple_list_item_1, sources.map { it.toString() } + activity.getString(R.string.source_add))

    private fun refresh() {
        listView.adapter = adapter()
        onSourcesChanged(sources.toList())
    }
}
