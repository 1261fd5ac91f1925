package app.feed.items

import android.content.Context
import android.view.View
import flipboard.gui.section.MetricFormatter
import flipboard.gui.section.SectionLauncher
import flipboard.gui.section.item.PackageItemType
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ImageLoader
import ads.FeedItemHelper
import ads.TextUtils2
import app.util.setTextOrHide
import res.StringRes

class SectionTileBinder(private val tileView: PackageItemType, private val section: Section?, private val navFrom: String) {

    /**
     * Reads the state set by bind, so the tile launches the most recently bound item.
     */
    private fun onTileClick(view: View) {
        val suggestedSection = tileView.suggestedSection
        val tileItem = tileView.tileItem
        // Both the resolved section and the item are required; otherwise the click does nothing.
        if (tileItem != null && suggestedSection != null) {
            // A null section passes a null remote id to the launch.
            SectionLauncher.createFromSection(suggestedSection)
                    .launch(view.context, navFrom, section?.remoteId, tileItem.id)
        }

    }

    private fun getBylineText(context: Context, authorName: String): String {
        return context.getString(StringRes.magazine_byline, authorName)
    }

    private fun formatFollowerCount(context: Context, followers: Int): String {
        return MetricFormatter.getHumanReadableFollowerCount(context, followers.toLong())
    }

    /**
     * Only topic sections reformat the title; a null title stays null.
     */
    private fun formatTitle(title: String?, sectionType: String?): CharSequence? {
        var resultTitle: CharSequence? = title
        if (sectionType == "topic") {
            resultTitle = title?.let { TextUtils2.toTopicTitle(it) }
        }
        return resultTitle
    }

    fun bind(item: FeedItem) {
        val suggestedSection = FeedItemHelper.resolveSection(item)
        // Stored on the tile so the click handler can read them later.
        tileView.suggestedSection = suggestedSection
        tileView.tileItem = item

        tileView.titleView.setTextOrHide(formatTitle(item.title, suggestedSection?.feedType))

        val context = tileView.context

        ImageLoader.createBuilder(context)
                .withImage(item.availableImage)
                .into(tileView.imageView)

        val authorName = item.authorDisplayName
        // Byline only for magazine sections with a known author; otherwise null goes to
        // setTextOrHide.
        tileView.primarySubTitleView.setTextOrHide(if (suggestedSection != null && suggestedSection.isMagazine && authorName != null) getBylineText(tileView.context, authorName) else null)
        // A follower count of zero, or no section, sends null instead of "0".
        tileView.secondarySubTitleView.setTextOrHide(if (item.section != null && item.section.followers > 0) formatFollowerCount(tileView.context, item.section.followers) else null)
    }

    init {
        tileView.setOnClickListener { onTileClick(it) }
    }
}
