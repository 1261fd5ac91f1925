package magazines

import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.observeOnMainThread
import app.util.subscribeOnIo
import flipboard.model.Magazine
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageLoader
import rx.NoOpObserver

/**
 * The user's magazines as a grid of tiles in [recyclerView]: their own magazines, then (with
 * [showContributorMagazines]) those they contribute to, then (with [showSmartMagazines]) their
 * boards. [onSmartMagazineCount] hears how many boards the grid shows after a [refresh].
 */
class MagazineGrid(
    private val recyclerView: RecyclerView,
    private val showContributorMagazines: Boolean,
    private val showSmartMagazines: Boolean,
    private val onSmartMagazineCount: (Int) -> Unit
) {

    /** Told when a tile is tapped. */
    interface ItemListener {
        fun onItemClick(magazineGridItem: MagazineGridItem)
    }

    private val items = ArrayList<MagazineGridItem>()
    private var itemListener: ItemListener? = null
    private var smartMagazines: List<TocSection> = emptyList()

    private val adapter = object : RecyclerView.Adapter<SectionTileHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionTileHolder =
            SectionTileHolder.create(parent.context, COLUMNS)

        override fun onBindViewHolder(holder: SectionTileHolder, position: Int) {
            val item = items[position]
            val imageLoader = ImageLoader.createBuilder(holder.itemView.context)
            when (item) {
                is MagazineGridItem.Placeholder -> {
                    holder.titleView.text = null
                    holder.imageView.setImageDrawable(null)
                }
                is MagazineGridItem.MagazineItem -> {
                    holder.titleView.text = item.magazine.title
                    imageLoader.withImage(item.magazine.image).into(holder.imageView)
                }
                is MagazineGridItem.TocItem -> {
                    holder.titleView.text = item.tocSection.title
                    imageLoader.load(item.tocSection.imageURL).into(holder.imageView)
                }
            }
            holder.itemView.setOnClickListener { itemListener?.onItemClick(item) }
        }

        override fun getItemCount(): Int = items.size
    }

    init {
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, COLUMNS)
        recyclerView.adapter = adapter
        items.add(MagazineGridItem.Placeholder)
    }

    fun setItemListener(listener: ItemListener) {
        itemListener = listener
    }

    /** Shows these lists, in this order; a [Magazine] gets a magazine tile, any other section a section tile. */
    fun setMagazines(userMagazines: List<TocSection>, contributorMagazines: List<TocSection>, smartMagazines: List<TocSection>) {
        this.smartMagazines = smartMagazines
        val sections = userMagazines +
            (if (showContributorMagazines) contributorMagazines else emptyList()) +
            (if (showSmartMagazines) smartMagazines else emptyList())
        items.clear()
        sections.mapTo(items) { if (it is Magazine) MagazineGridItem.MagazineItem(it) else MagazineGridItem.TocItem(it) }
        if (items.isEmpty()) {
            items.add(MagazineGridItem.Placeholder)
        }
        adapter.notifyDataSetChanged()
    }

    /** Scrolls to the tile of the section with the remote id [remoteId] (one just made or changed). */
    fun setSectionName(remoteId: String) {
        val position = items.indexOfFirst {
            when (it) {
                is MagazineGridItem.MagazineItem -> Section.sameRemoteId(it.magazine.remoteid, remoteId)
                is MagazineGridItem.TocItem -> Section.sameRemoteId(it.tocSection.remoteid, remoteId)
                else -> false
            }
        }
        if (position >= 0) {
            recyclerView.scrollToPosition(position)
        }
    }

    /** Shows the user's magazines as the session now has them, and fetches their boards anew. */
    fun refresh() {
        val user = FlipboardManager.instance.user
        setMagazines(user.magazines, user.contributorMagazines, smartMagazines)
        if (!showSmartMagazines) {
            onSmartMagazineCount(0)
            return
        }
        FlipboardManager.instance.flapClient.getAllBoards()
            .subscribeOnIo()
            .observeOnMainThread()
            .doOnNext { response ->
                // Only boards with both a board id and a remote id are shown
                val boards = response.results.filter { !it.boardId.isNullOrEmpty() && !it.remoteid.isNullOrEmpty() }
                setMagazines(user.magazines, user.contributorMagazines, boards)
                onSmartMagazineCount(boards.size)
            }
            .subscribe(NoOpObserver())
    }

    private companion object {
        const val COLUMNS = 2
    }
}
