/*
 * Binds a MagazineHeaderItem into the magazine header layout and keeps its contributor line
 * current. bind fills the image, title, subtitle and contributors, and shows up to four metrics,
 * taken from the feed item when they are fresh or fetched by social activity id otherwise. While
 * the view is attached, a subscription to section update events recomputes the contributors
 * whenever the cover's section changes. coverItem is shared between bind and that subscription, so
 * the filter compares events against the most recently bound cover.
 */
package app.feed.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ads.SectionActions
import ads.bindUntilDetach
import ads.formatContributors
import app.settings.FlipboardSettingsFragment
import app.util.observeOnMainThread
import app.util.resolveAttrData
import app.util.setTextOrHide
import rx.NoOpObserver
import flipboard.gui.ActivePageRecyclerViewWrapper
import flipboard.gui.FLMediaView
import flipboard.gui.MetricBar
import flipboard.gui.section.MetricFormatter
import flipboard.model.FeedItem
import flipboard.model.Metric
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageLoader
import res.Colors
import res.Drawables
import res.Layouts
import res.ResIds
import com.flipboard.data.models.CoverEntry
import kotlin.math.min

class MagazineHeaderView(parent: ViewGroup, private val actionHandler: SectionActions) :
    ItemViewHolder(LayoutInflater.from(parent.context).inflate(Layouts.header_magazine, parent, false)),
    ActivePageRecyclerViewWrapper.ActivePageListener {

    private val imageContainer = itemView.findViewById<View>(ResIds.header_magazine_image_container)
    private val headerImage = itemView.findViewById<FLMediaView>(ResIds.header_magazine_image)
    private val titleView = itemView.findViewById<TextView>(ResIds.header_magazine_title)
    private val authorView = itemView.findViewById<TextView>(ResIds.header_magazine_author)
    private val subtitleView = itemView.findViewById<TextView>(ResIds.header_magazine_subtitle)
    private val metricBar = itemView.findViewById<MetricBar>(ResIds.header_magazine_metric_bar)

    /**
     * Set by bind and read lazily inside the attach-time event filter and mapping, so it has to be
     * bound before any section event reaches them.
     */
    private lateinit var coverItem: CoverEntry<FeedItem>

    init {
        metricBar.setUnselectedTextColor(itemView.context.resolveAttrData(Colors.unselectedTextColor))
        authorView.setOnClickListener { actionHandler.openMagazineCover() }
        // With the magazine info sheet setting on, a tap on the header shows the magazine's info
        if (FlipboardSettingsFragment.isVenetiaInfoSheet) {
            itemView.setOnClickListener { actionHandler.showMagazineInfo() }
        }
        // A new subscription is made on every attach and nothing happens on detach, so ending it
        // is left to bindUntilDetach(itemView).
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                // Refresh the contributors once the cover's section has been updated
                Section.eventBus.events()
                    .filter { it is Section.SectionEvent.Updated && it.section.sectionId == coverItem.sectionId }
                    .distinctUntilChanged()
                    .map { MetricFormatter.getContributorsList(it.section, coverItem.feedItem) }
                    .observeOnMainThread()
                    .doOnNext { authorView.setTextOrHide(formatContributors(it, itemView.context)) }
                    .bindUntilDetach(itemView)
                    .subscribe(NoOpObserver())
            }

            override fun onViewDetachedFromWindow(view: View) {}
        })
    }

    /**
     * Shows at most the first four metrics: for a list of 6, subList(0, 4) keeps indices 0 to 3,
     * and a shorter list is shown whole. The callback passed to the bar returns false for every
     * string it is given.
     */
    private fun bindMetrics(data: List<Metric>) {
        metricBar.setMetrics(data.subList(0, min(4, data.size))) { _: String -> false }
    }

    override fun bind(packageItem: PackageItem, section: Section) {
        // Unchecked cast: binding any other PackageItem type throws ClassCastException.
        packageItem as MagazineHeaderItem
        coverItem = packageItem.coverItem

        val context = itemView.context
        // The image block is hidden for full-width items or items without an image. Otherwise the
        // load is tied to the view's attachment, and a failed load shows the error drawable.
        if (packageItem.isFullWidth || packageItem.image == null) {
            imageContainer.visibility = View.GONE
        } else {
            imageContainer.visibility = View.VISIBLE
            ImageLoader.createBuilder(context)
                .withValidImage(packageItem.image)
                .loadIntoMediaView(headerImage)
                .bindUntilDetach(itemView)
                .observeOnMainThread()
                .doOnError { headerImage.setImageResource(Drawables.image_error) }
                .subscribe(NoOpObserver())
        }

        titleView.text = packageItem.title

        subtitleView.setTextOrHide(packageItem.description)
        // Computed here from the section passed to bind; while the view is attached, the event
        // stream recomputes it from the updated event's section.
        val contributors = MetricFormatter.getContributorsList(section, coverItem.feedItem)
        authorView.setTextOrHide(formatContributors(contributors, context))

        coverItem.feedItem.run {
            val profileMetrics = commentary.profileMetrics
            // Cached metrics are used only when present and shouldFetchActivity reports no refresh
            // is due at the current time. Otherwise the comments are fetched by social activity
            // id, and nothing is shown when the item has none. Fetched metrics are bound through
            // runWhenReady, and only when the result carries them.
            if (profileMetrics != null && !shouldFetchActivity(System.currentTimeMillis())) {
                bindMetrics(profileMetrics)
            } else {
                val socialActivityId = socialActivityId
                if (socialActivityId != null) {
                    FlipboardManager.instance.fetchComments(listOf(socialActivityId)) { result ->
                        result.profileMetrics?.let { metrics ->
                            FlipboardManager.instance.runWhenReady { bindMetrics(metrics) }
                        }
                    }
                }
            }
        }
    }
}
