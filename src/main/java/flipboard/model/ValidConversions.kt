/*
 * Turns the server's feed models (feed items, section links, sections and images) into the data
 * layer's typed entries, and drops whatever cannot be shown. toValidItem builds the shared fields
 * first, then picks one entry kind from a chain of type checks. Nested items are converted again
 * with the same includeSections flag: ad targets, activity targets, group members, status
 * originals and cover references. Links and images go through toValidSectionLink and toValidImage,
 * which give null for a link without an id or an image without any URL.
 */
package flipboard.model

import com.flipboard.data.models.AdItem
import com.flipboard.data.models.AudioItem
import com.flipboard.data.models.AuthorInfo
import com.flipboard.data.models.BlockItem
import com.flipboard.data.models.CardItem
import com.flipboard.data.models.CollectionItem
import com.flipboard.data.models.ContentItem
import com.flipboard.data.models.CoverEntry
import com.flipboard.data.models.EntryFields
import com.flipboard.data.models.FeedEntry
import com.flipboard.data.models.FeedItemWrapper
import com.flipboard.data.models.FranchiseItem
import com.flipboard.data.models.ImageEntry
import com.flipboard.data.models.ItemEntry
import com.flipboard.data.models.LinkItem
import com.flipboard.data.models.SectionItem
import com.flipboard.data.models.StatusEntry
import com.flipboard.data.models.SyntheticEntry
import com.flipboard.data.models.ValidImage
import com.flipboard.data.models.ValidSectionLink
import com.flipboard.data.models.VideoEntry
import flipboard.service.Section
import android.graphics.PointF

/** The services whose videos are shown with the service's name. */
private val VIDEO_SERVICES = setOf("youtube", "vimeo")

/**
 * The feed entry for this item, or null when the item can't be shown (no id, a type the feed does
 * not show, or the data its kind needs is missing). With [includeSections] false, section items
 * give null and no entry links to a section. [index] is the item's position in its section's feed.
 */
fun FeedItem.toValidItem(includeSections: Boolean = true, index: Int? = null): FeedEntry<FeedItem>? {
    // An item without an id gives null here, before any kind is checked; every entry built below
    // reuses this one fields object.
    val fields = entryFields(includeSections, index) ?: return null
    // The branches are tried from top to bottom and the first that matches wins, so an item that
    // is, say, both a native ad and a post becomes an AdItem; reordering the branches changes the
    // results.
    return when {
        // The ad's target is converted without the index; without a target, or when the target
        // itself gives null, the ad is dropped.
        isNativeAd -> refersTo?.toValidItem(includeSections)?.let { wrapped ->
            AdItem(fields, flintAd, clickValue, clickTrackingUrls, sourceURL, wrapped)
        }
        // The activity item is replaced by the item it refers to, which keeps this item's position
        // in the feed.
        isActivityItem -> refersTo?.toValidItem(includeSections, index)
        isSectionCover -> toCoverEntry(fields, includeSections)
        // Members that give null are skipped, so a group may come out with fewer items than the
        // server sent, or with none; without render hints it is not numbered.
        isGroup -> FranchiseItem(
            fields,
            title,
            description,
            items.orEmpty().mapNotNull { it.toValidItem(includeSections) },
            groupRenderHints?.style,
            groupRenderHints?.numbered ?: false,
            groupRenderHints?.footerTitle,
            itemInsertIndex,
            optOutId,
        )
        // The original is embedded only when findOriginal returns a different object (checked by
        // identity), so a status never contains itself.
        isStatus -> StatusEntry(
            fields,
            plainText.orEmpty(),
            if (includeSections) sectionLinks.orEmpty().mapNotNull { it.toValidSectionLink() } else emptyList(),
            findOriginal().takeIf { it !== this }?.toValidItem(includeSections),
        )
        // This needs a detail link that has an id; the item's own title and image win over the
        // link's.
        isSection -> if (!includeSections) null else detailSectionLink?.toValidSectionLink()?.let { link ->
            SectionItem(
                fields,
                link.feedType,
                fields.id,
                title ?: link.title,
                availableImage?.toValidImage() ?: link.image,
                authorImage?.toValidImage(),
                link,
                null,
            )
        }
        // Only youtube and vimeo videos become VideoEntry; a duration of 0 or less becomes null in
        // both cases.
        isVideo -> if (service in VIDEO_SERVICES) {
            VideoEntry(fields, title, availableImage?.toValidImage(), duration.takeIf { it > 0 })
        } else {
            FeedItemWrapper(fields, title, availableImage?.toValidImage(), duration.takeIf { it > 0 })
        }
        isAudio -> AudioItem(fields, title, availableImage?.toValidImage(), section?.title, authorDisplayName, strippedExcerptText)
        // An image item whose image has no URL is dropped.
        isImage -> availableImage?.toValidImage()?.let { image ->
            ImageEntry(
                fields,
                image,
                title,
                strippedExcerptText ?: description,
                if (includeSections) authorSectionLink?.toValidSectionLink() else null,
                authorDisplayName,
            )
        }
        // Album members without a usable image are left out.
        isAlbum -> BlockItem(fields, title, description, items.orEmpty().mapNotNull { it.availableImage?.toValidImage() })
        isPost -> when {
            // A partner post becomes a ContentItem whatever its title or image.
            partnerID != null -> ContentItem(
                fields,
                availableImage?.toValidImage(),
                section?.title,
                authorDisplayName,
                strippedExcerptText,
            )
            // A post with a blank title and no image becomes a bare link; any other post gives a
            // collection holding at most one image.
            title.isNullOrBlank() && availableImage == null -> LinkItem(fields, title, sourceURL)
            else -> CollectionItem(
                fields,
                title,
                strippedExcerptText,
                availableImage?.toValidImage()?.let { listOf(it) },
                sourceURL,
                sourceAMPURL,
            )
        }
        // The section's remote id falls back to the item's id, and the title falls back to an
        // empty string.
        isType("list") -> availableImage?.toValidImage()?.let { image ->
            ItemEntry(fields, title ?: "", image, section?.tileImage?.toValidImage(), section?.remoteid ?: fields.id)
        }
        // The card keeps the full type string, so each pagebox variant stays distinguishable.
        type?.startsWith("pagebox") == true -> CardItem(fields, type)
        else -> null
    }
}

private fun FeedItem.entryFields(includeSections: Boolean, index: Int?): EntryFields<FeedItem>? {
    val id = id ?: return null
    // The kind comes from the item's section first. The link prefers the author's section over the
    // item's section, and no link is kept when includeSections is false. A timestamp of 0 or less
    // becomes null, and paywalled items ask for "high" quality.
    return EntryFields(
        id = id,
        kind = section?.feedType ?: feedType,
        feedItem = this,
        size = null,
        isSponsored = isSponsoredByBrand || isSponsoredStoryboard,
        // dateCreated is in seconds.
        timestamp = dateCreated.takeIf { it > 0 },
        index = index,
        quality = if (paywall) "high" else "default",
        displayName = authorDisplayName,
        sectionLink = if (includeSections) (authorSectionLink ?: section)?.toValidSectionLink() else null,
        attribution = flipAttributionItem?.authorDisplayName,
        isPinned = pinned,
    )
}

/**
 * A cover needs a section with a remote id. Its title falls back to the section's title and then
 * to an empty string, and its description falls back to the section's description.
 */
private fun FeedItem.toCoverEntry(fields: EntryFields<FeedItem>, includeSections: Boolean): CoverEntry<FeedItem>? {
    val coverSection = section ?: return null
    val sectionId = coverSection.remoteid ?: return null
    return CoverEntry(
        SyntheticEntry(
            fields.id, fields.kind, this, fields.size, fields.isSponsored, fields.timestamp, fields.index,
            fields.quality, fields.displayName, fields.sectionLink, fields.attribution, fields.isPinned
        ),
        sectionId,
        title ?: coverSection.title ?: "",
        availableImage?.toValidImage(),
        coverSection.image?.toValidImage(),
        description ?: coverSection.description,
        AuthorInfo(
            authorDisplayName,
            if (includeSections) authorSectionLink?.toValidSectionLink() else null,
            authorImage?.toValidImage(),
            authorUsername,
        ),
        imageUrl,
        refersTo?.toValidItem(includeSections),
    )
}

/** The link with the id that opens the section, or null when the link has no id. */
fun FeedSectionLink.toValidSectionLink(): ValidSectionLink? {
    // A link without a remote id cannot open anything, so it gives null.
    val id = remoteid ?: return null
    return ValidSectionLink(
        remoteId = id,
        title = title,
        feedType = feedType,
        service = service,
        description = description,
        image = image?.toValidImage(),
        userID = userID,
        username = username,
        sourceUrl = sourceURL,
        metricUrl = metricUrl,
    )
}

/** A link that opens this section. */
fun Section.toValidSectionLink(): ValidSectionLink {
    // This never gives null; only the id, title, feed type and service are carried over.
    return ValidSectionLink(
        remoteId = remoteId,
        title = title,
        feedType = feedType,
        service = service,
    )
}

/** The image with its sizes and colours, or null when it has no URL at all. */
fun Image.toValidImage(): ValidImage? {
    // The main URL is url, else originalURL, else the largest size. For example, with url and
    // originalURL null and only largeURL set, the main URL is largeURL.
    val mainUrl = url ?: originalURL ?: largestAvailableUrl ?: return null
    // A missing focus becomes the centre (0.5, 0.5), and missing colours become an empty array;
    // widths of 0 pass through as they are.
    return ValidImage(
        url = mainUrl,
        smallUrl = smallURL,
        mediumUrl = mediumURL,
        largeUrl = largeURL,
        xlargeUrl = xlargeURL,
        width = original_width,
        height = original_height,
        dominantColors = dominantColors ?: IntArray(0),
        focusPoint = focus ?: PointF(0.5f, 0.5f),
        isStill = isStill,
    )
}
