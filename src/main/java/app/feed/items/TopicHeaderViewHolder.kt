/*
 * Renders a topic header with a title, a followers count and an optional bar of subsection links.
 * bind uses the header item's own section when there is one and otherwise the section being bound,
 * and it fills in the followers count later from that section's follower metric.
 */
package app.feed.items

import ads.RxUtils
import ads.SectionActions
import ads.TextUtils2
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.R
import app.util.observeOnMainThread
import app.util.setTextOrHide
import flipboard.gui.ActivePageRecyclerViewWrapper
import flipboard.gui.section.MetricFormatter
import flipboard.service.Section
import flipboard.space.SubsectionsListener
import flipboard.space.TopicSpaceSubsectionsBar
import rx.ObserverAdapter

/**
 * Dumb view holder for rendering a topic header.
 */
class TopicHeaderViewHolder(
    parent: ViewGroup,
    private val topicNavigator: SubsectionsListener?,
    private val actionHandler: SectionActions
) :
        ItemViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.feed_header_topic, parent, false)),
        ActivePageRecyclerViewWrapper.Page {

    private val title: TextView = itemView.findViewById(R.id.feed_header_topic_title)
    private val followersCount: TextView = itemView.findViewById(R.id.feed_header_topic_followers_count)
    private val subsectionsBar: TopicSpaceSubsectionsBar = itemView.findViewById(R.id.feed_header_topic_subsections_bar)

    override fun bind(packageItem: PackageItem, section: Section) {
        (packageItem as TopicHeaderItem).apply {
            // The bar shows only for a non-empty link list and is hidden otherwise, so a reused
            // holder drops the links of an earlier bind.
            if (!subsectionLinks.isNullOrEmpty()) {
                subsectionsBar.setSubsectionBarVisible(true)
                // Inside apply the parameter section shadows the item's property, so the topic id
                // comes from the bound section, not from the header item.
                subsectionsBar.setSubsectionLinks(
                        subsectionLinks,
                        section.topicId,
                        topicNavigator,
                        actionHandler::onSubsectionSelected
                )
            } else {
                subsectionsBar.setSubsectionBarVisible(false)
            }
            // this.section is the header item's section, and the parameter fills in when it is
            // null.
            val lookupSection = this.section ?: section
            // A null title sets null text. The followers text arrives later, on the main thread; a
            // missing metric maps to an empty string.
            title.text = lookupSection.title?.let { TextUtils2.normalize(it) }

            // Bind followers count
            RxUtils.bindToView(
                lookupSection
                    .getMetricObservable("follower")
                    .map { optionalMetric ->
                        optionalMetric.value?.let { metric ->
                            MetricFormatter.format(
                                itemView.context,
                                metric
                            )
                        } ?: ""
                    }
                    .observeOnMainThread()
                    .doOnNext { string -> followersCount.setTextOrHide(string) },
                itemView
            ).subscribe(ObserverAdapter())
        }
    }
}
