package app.feed.items

import com.flipboard.data.models.ValidImage

/**
 * "Presented by" header of a sponsored section: the sponsor's name and logo.
 */
class SponsorHeaderRow(val name: String, val image: ValidImage?) :
    PackageItem(PackageItemType.ViewTypes.ViewType.SPONSOR_HEADER, false, false, false), PackageMarker
