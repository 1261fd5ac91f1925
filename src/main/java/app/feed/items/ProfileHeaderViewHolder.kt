/*
 * Binds the profile header and its metric bar. The header gets the section at once, while metrics
 * arrive later from the section's sidebar groups stream. The constructor sends follower and metric
 * clicks to the action handler by metric type, and the subscription goes through bindUntilDetach
 * with itemView.
 */
package app.feed.items

import android.view.LayoutInflater
import android.view.ViewGroup
import ads.SectionActions
import ads.bindUntilDetach
import app.util.Strings
import rx.ObserverAdapter
import flipboard.gui.ActivePageRecyclerViewWrapper
import flipboard.gui.MetricBar
import flipboard.gui.board.ProfileHeaderView
import flipboard.model.Metric
import flipboard.service.Section
import res.Layouts
import res.ResIds
import res.StringRes

class ProfileHeaderViewHolder(parent: ViewGroup, private val actionHandler: SectionActions):
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(Layouts.feed_header_profile, parent, false)),
        ActivePageRecyclerViewWrapper.ActivePage {
    private val profileHeaderView: ProfileHeaderView = itemView.findViewById(ResIds.feed_header_profile_header)
    private val metricBar: MetricBar = itemView.findViewById(ResIds.feed_header_profile_metric_bar)

    override fun bind(item: PackageItem, section: Section) {
        val context = itemView.context
        profileHeaderView.bindSection(section)

        // Holds the bar's place until metrics arrive; if no emitted group has metrics, it is never
        // removed.
        metricBar.addMetric(Metric("placeholder", "", 0, ""))
        section.sidebarGroups()
                .doOnNext {
                    // Only the first group with non-null metrics is used.
                    it.firstOrNull {
                        group -> group.metrics != null
                    }?.metrics?.asSequence()?.filter { metric ->
                            // The follower metric is shown in the profile header.
                            val isFollower = metric.type == "follower"
                            // The filter also sets the follower count; since the sequence is lazy
                            // and take(4) stops early, a follower metric placed after four other
                            // metrics is never reached.
                            if (isFollower) {
                                profileHeaderView.followersCount = Strings.format(context.resources.getString(StringRes.followers_count_format), metric.value)
                            }
                            !isFollower
                        }
                        ?.take(4)?.toList()
                        ?.let { metrics ->
                            metricBar.removeMetric("placeholder")
                            // Example: follower, articles, likes, flips, magazines, comments sets
                            // the header count and puts articles, likes, flips and magazines in
                            // the bar.
                            metricBar.setMetrics(metrics) {
                                "articles" == it
                            }
                            metricBar.selectedMetric = "articles"
                        }

                }.bindUntilDetach(itemView).subscribe(ObserverAdapter())
    }

    init {
        profileHeaderView.setOnFollowersClickListener {
            actionHandler.onProfileMetricClicked("follower")
        }
        metricBar.setOnMetricClickListener {
            metricType -> actionHandler.onProfileMetricClicked(metricType)
        }
    }
}
