package ads

import com.flipboard.data.models.ValidSectionLink
import flipboard.model.FeedItem
import flipboard.model.toValidSectionLink

/** Which section an item's publisher line opens. */
object SectionLinkResolver {

    /** The item's section (its publisher), else its author's section; null when it has neither. */
    @JvmStatic
    fun sectionLinkOf(item: FeedItem): ValidSectionLink? =
        item.section?.toValidSectionLink() ?: item.authorSectionLink?.toValidSectionLink()
}
