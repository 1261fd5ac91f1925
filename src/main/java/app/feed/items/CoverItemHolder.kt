package app.feed.items

import app.util.nullIfBlank
import com.flipboard.data.models.AudioItem
import com.flipboard.data.models.BlockItem
import com.flipboard.data.models.CollectionItem
import com.flipboard.data.models.ContentItem
import com.flipboard.data.models.CoverEntry
import com.flipboard.data.models.FeedEntry
import com.flipboard.data.models.FeedItemWrapper
import com.flipboard.data.models.ImageEntry
import com.flipboard.data.models.ItemEntry
import com.flipboard.data.models.ItemWrapper
import com.flipboard.data.models.LinkItem
import com.flipboard.data.models.ValidImage
import flipboard.model.FeedItem

/**
 * What a small card shows of one entry (a cover of the home carousel, the item a status embeds):
 * its picture, its title and who published it. Entries without a picture or title leave them null.
 */
class CoverItemHolder(val item: FeedEntry<FeedItem>) {
    val image: ValidImage? = when (item) {
        is ContentItem -> item.image
        is CollectionItem -> item.images?.firstOrNull()
        is BlockItem -> item.images.firstOrNull()
        is FeedItemWrapper -> item.image?.takeUnless(ValidImage::isExcluded)
        is ImageEntry -> item.image
        is ItemWrapper -> item.image
        is ItemEntry -> item.image
        is CoverEntry -> item.image
        else -> null
    }

    val title: String? = when (item) {
        // Audio entries have a title of their own; other content items show their kicker.
        is AudioItem -> item.title
        is ContentItem -> item.kicker
        is CollectionItem -> item.title
        is BlockItem -> item.title
        is FeedItemWrapper -> item.title
        is ImageEntry -> item.title
        is ItemWrapper -> item.title
        is ItemEntry -> item.title
        is LinkItem -> item.title
        is CoverEntry -> item.title
        else -> null
    }

    /**
     * The publisher is the entry's section link when it has a title, else the entry's own name.
     */
    val publisherName: String? = item.sectionLink?.title?.nullIfBlank() ?: item.displayName?.nullIfBlank()

    val publisherImage: ValidImage? = item.sectionLink?.image
}
