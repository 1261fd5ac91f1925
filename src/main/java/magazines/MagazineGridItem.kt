package magazines

import flipboard.model.Magazine
import flipboard.model.TocSection

/** One tile of a [MagazineGrid]. */
sealed class MagazineGridItem {

    /** The tile shown while the grid has no magazine to show. */
    object Placeholder : MagazineGridItem()

    /** A magazine of the user: their own or one they contribute to. */
    class MagazineItem(val magazine: Magazine) : MagazineGridItem()

    /** Any other section of the list, such as one of the user's boards. */
    class TocItem(val tocSection: TocSection) : MagazineGridItem()
}
