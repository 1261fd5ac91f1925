/*
 * Header model for a topic feed that carries an optional section and subsection links, has no
 * dividers and is marked through PackageMarker.
 */
package app.feed.items

import app.feed.items.PackageItemType.ViewTypes
import com.flipboard.data.models.ValidSectionLink
import flipboard.service.Section

class TopicHeaderItem(
    val section: Section?,
    val subsectionLinks: List<ValidSectionLink>?
) : PackageItem(
    type = ViewTypes.ViewType.FEED_HEADER_TOPIC,
    fullWidth = false,
    topDivider = false,
    bottomDivider = false,
), PackageMarker
