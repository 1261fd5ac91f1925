/*
 * Shows TocSection values as a two-column grid of tiles in a RecyclerView built with the object.
 * refresh fetches the storyboards on an IO thread, turns each package into a section with
 * toTocSection and drops packages that give null. A missing package list counts as empty, and the
 * results reach setSections on the main thread. The adapter reads the backing list for its count
 * and for each tile.
 */
package magazines

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.observeOnMainThread
import app.util.subscribeOnIo
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.util.ImageLoader
import rx.NoOpObserver

/** The user's storyboards as a grid of tiles ([view]); a tap on one hands its section to [onSectionClick]. */
class StoryboardsView(context: Context, private val onSectionClick: (TocSection) -> Unit) {

    /**
     * Backing list of the adapter; only setSections changes it, and then it redraws the grid.
     */
    private val sections = ArrayList<TocSection>()

    private val adapter = object : RecyclerView.Adapter<SectionTileHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionTileHolder =
            SectionTileHolder.create(parent.context, COLUMNS)

        override fun onBindViewHolder(holder: SectionTileHolder, position: Int) {
            val section = sections[position]
            holder.titleView.text = section.title
            ImageLoader.createBuilder(holder.itemView.context).load(section.imageURL).into(holder.imageView)
            // The listener captures the section bound here, so a recycled tile reports the section
            // of its latest bind.
            holder.itemView.setOnClickListener { onSectionClick(section) }
        }

        override fun getItemCount(): Int = sections.size
    }

    val view: RecyclerView = RecyclerView(context).apply {
        layoutManager = GridLayoutManager(context, COLUMNS)
        adapter = this@StoryboardsView.adapter
    }

    /**
     * Copies the elements into the backing list, so a later change to the caller's list does not
     * reach the grid.
     */
    fun setSections(sections: List<TocSection>) {
        this.sections.clear()
        this.sections.addAll(sections)
        adapter.notifyDataSetChanged()
    }

    /** Fetches the user's storyboards anew and shows them. */
    fun refresh() {
        FlipboardManager.instance.flapClient.client.listStoryboards()
            .subscribeOnIo()
            .observeOnMainThread()
            .doOnNext { response ->
                setSections(response.packages?.mapNotNull { it.toTocSection() } ?: emptyList())
            }
            .subscribe(NoOpObserver())
    }

    private companion object {
        const val COLUMNS = 2
    }
}
