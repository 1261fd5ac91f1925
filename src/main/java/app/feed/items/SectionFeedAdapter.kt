/*
 * Turns a section's streamed feed entries into an ordered list of display rows for a RecyclerView,
 * and keeps that list in step with adapter notifications. Entries come in through onItemReceived,
 * which may buffer them in collapsed mode or hold back a package cover. addItem then lays out
 * sponsor and section headers, covers and content rows through appendRows, createRow and
 * addWithDivider, and every one of these writes to the shared items list. Ads are added later by
 * placeAd, which relies on findAdInsertIndex and on the pacing and last-placed index kept by the
 * ad manager; collectBrandSafety marks the rows it reads, so brand-safe ads only go after marked
 * rows. flushPending drains any held state at the end of a load, and clear resets every field so
 * the next entry starts a fresh feed.
 */
package app.feed.items

import app.feed.items.PackageItemType.ViewTypes.ViewType
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.addToSet
import app.util.resolveAttrData
import ads.SectionActions
import com.flipboard.data.models.ValidImage
import com.flipboard.data.models.ValidSectionLink
import com.flipboard.data.models.AuthorInfo
import com.flipboard.data.models.CoverEntry
import com.flipboard.data.models.FeedEntry
import com.flipboard.data.models.FranchiseChild
import com.flipboard.data.models.FranchiseItem
import com.flipboard.data.models.SyntheticEntry
import flipboard.gui.FloatingViewCoordinator
import flipboard.gui.board.BoardRenderContext
import flipboard.gui.board.AdHelper.getAdInsertionRangeNgl
import flipboard.gui.board.isBrandSafeAd
import flipboard.gui.board.AdHelper.isBrandSafe as isBrandSafetyEnabled
import flipboard.gui.board.isHouseAd
import flipboard.gui.board.isPromoAd
import flipboard.gui.board.isSimpleAd
import flipboard.gui.board.releaseAd
import flipboard.gui.section.SectionViewState
import flipboard.gui.section.item.PackageItemViewHolder
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.model.NglFeedConfig
import flipboard.model.toValidImage
import flipboard.model.toValidItem
import flipboard.service.AdManager
import flipboard.service.AdManager2
import flipboard.service.Section
import flipboard.space.SubsectionsListener
import flipboard.util.Logger
import res.Colors
import res.Dimens2

/**
 * Every adapter position is an index into items. Each method that changes items follows the change
 * with notify calls for the same positions, so the list and the RecyclerView must stay in
 * lockstep.
 */
@Suppress("MemberVisibilityCanBePrivate")
class SectionFeedAdapter(
    private val context: Context,
    private val layoutManager: LinearLayoutManager,
    private val adManager: AdManager2,
    private val section: Section,
    private val parentSection: Section?,
    private val sectionLinks: List<ValidSectionLink>?,
    private val headerActions: SubsectionsListener?,
    private val actionHandler: SectionActions,
    private val adEventHandler: AdEvents.AdEventListener,
    private val feedConfig: NglFeedConfig?,
    private val collapsed: Boolean,
    private val columns: Int,
    private val availableWidth: Int,
    private val sectionViewUsageTracker: SectionViewState,
) : RecyclerView.Adapter<ItemViewHolder>() {

    /**
     * Rows in display order. getItemCount, getItemViewType, binding and the divider decoration all
     * index this list directly, so it should only change together with a matching notify call.
     */
    private val items = mutableListOf<PackageItem>()

    /**
     * Entries buffered while collapsed mode decides whether its first entries form a cover
     * carousel. onItemReceived never lets it grow past three.
     */
    private val pendingItems = mutableListOf<FeedEntry<FeedItem>>()
    /**
     * Stays true until the first collapsed batch is resolved, either into a carousel or by adding
     * the buffered entries one by one. Only clear reopens it.
     */
    private var batchOpen = true
    /**
     * Cover of a package section waiting for the entry after it. It is written to items just
     * before that entry, or by flushPending.
     */
    private var pendingItem: CoverEntry<FeedItem>? = null
    /**
     * Set when a held cover's main item has the same id as the entry that follows it. createRow
     * passes it to RowFactory for every row it builds until the next held cover is released or
     * clear runs.
     */
    private var mainItemChanged: Boolean = false
    /**
     * Position in items of the first non-cover entry handled by the plain branch of appendRows, or
     * -1 before one arrives. It anchors the numbering of the first ten rows.
     */
    private var firstItemPosition: Int = -1

    /**
     * Pixel size of the band below rows and of the band above indented rows. It is also subtracted
     * from availableWidth for some view holders.
     */
    val spacing: Int = context.resources.getDimensionPixelSize(Dimens2.SPACING)
    /**
     * One shared instance, so clear can reset the positions it remembers.
     */
    val dividerDecoration = DividerDecoration()

    /**
     * Reserves room for horizontal divider bands between rows and paints them. Each row's bands
     * are decided from its own flags and from its neighbours in items.
     */
    inner class DividerDecoration : RecyclerView.ItemDecoration() {
        // Height of the band above rows that are not indented, meaning clickable rows.
        private val dividerHeight = context.resources.getDimensionPixelSize(Dimens2.DIVIDER_HEIGHT)
        private val dividerPaint = Paint().apply {
            color = context.resolveAttrData(Colors.DIVIDER)
        }
        private val drawnPositions = mutableSetOf<Int>()

        // The last row never gets a band below, because getOrNull returns null there and the
        // comparison with true fails.
        private fun hasDividerBelow(p: PackageItem, i: Int): Boolean {
            return when {
                // Full width = no divider!
                p.isFullWidth -> false

                // Explicitly doesn't draw below
                !p.isBottomDivider -> false

                // Only draw below when a full width item follows
                else -> items.getOrNull(i + 1)?.isFullWidth == true
            }
        }

        // The band above depends on the row's own flags and on the kind of row before it. At
        // position 0 there is no previous row, so only the PackageMarker check decides.
        private fun hasDividerAbove(p: PackageItem, i: Int): Boolean {
            return when {
                // Full width = no divider!
                p.isFullWidth -> false

                // Explicitly doesn't draw above
                !p.isTopDivider -> false

                else -> when (items.getOrNull(i - 1)) {
                    // Nothing above: only draw when this isn't a package marker
                    null -> p !is PackageMarker

                    // These items get a line below them
                    is ItemCardViewHolder<*>,
                    is CoverItemsProvider,
                    is AdPackageItem<*>,
                    is AdPlaceholderRow,
                    is FranchiseHeaderItem,
                    is SeeMoreItem,
                    is TodayHeaderItem -> true

                    // Everyone else gets no line above
                    else -> false
                }
            }
        }

        // An indented row gets a band above that is spacing tall. A clickable row gets one that is
        // only dividerHeight tall.
        private fun hasIndent(p: PackageItem): Boolean {
            // Everything except clickable items uses the full spacing
            return p !is Clickable || !p.isClickable
        }

        // Left and right offsets are always 0. Only the top and bottom change, depending on
        // whether bands are drawn.
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Figure out if this item has dividers
            val i = parent.getChildAdapterPosition(view)
            // Views being removed, or not yet bound, report NO_POSITION and are left without
            // offsets.
            if (i == RecyclerView.NO_POSITION) return
            val p = items[i]
            val indent = if (hasIndent(p)) spacing else dividerHeight

            // The top gap equals the band height that onDraw paints, so the band fills it exactly.
            // For example, with spacing 16 and dividerHeight 1 a qualifying clickable row gets a 1
            // px gap and any other qualifying row gets 16 px.
            val top = if (hasDividerAbove(p, i)) indent else 0
            val bottom = if (hasDividerBelow(p, i)) spacing else 0
            outRect.set(0, top, 0, bottom)
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            // Only attached children are painted, and every band spans the full width of the
            // RecyclerView.
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)
                if (position == RecyclerView.NO_POSITION) continue
                val p = items[position]

                val width = parent.width.toFloat()
                val drawAbove = hasDividerAbove(p, position)
                val drawBelow = hasDividerBelow(p, position)
                // Positions with neither line are remembered. The set persists across frames until
                // clearDrawn.
                if (!drawBelow && !drawAbove) {
                    drawnPositions += position
                }

                // Draw above only if this item asks for it
                if (drawAbove) {
                    // The top margin is subtracted so the band sits in the offset area outside the
                    // view's own margin.
                    val top = child.top - (child.layoutParams as ViewGroup.MarginLayoutParams).topMargin
                    // The band rises from the margin edge by the same height that getItemOffsets
                    // reserved above the row.
                    val w = top.toFloat() - if (hasIndent(p)) spacing else dividerHeight
                    c.drawRect(0f, w, width, top.toFloat(), dividerPaint)
                }

                if (drawBelow) {
                    // The band below starts at the bottom margin edge and is always spacing tall,
                    // which matches the bottom offset.
                    val bottom = child.bottom + (child.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
                    c.drawRect(0f, bottom.toFloat(), width, bottom.toFloat() + spacing, dividerPaint)
                }
            }
        }

        // Called by clear so that positions remembered for an old list do not carry over to a new
        // one.
        fun clearDrawn() {
            drawnPositions.clear()
        }
    }

    /**
     * Holder for AD_NO_AD rows. onCreateViewHolder gives it a GONE view, so the slot takes no
     * space and there is nothing to bind.
     */
    class NoAdViewHolder(view: View) : ItemViewHolder(view) {
        override fun bind(packageItem: PackageItem, section: Section) {
            // do nothing
        }
    }

    /**
     * Snapshot of the rows. Later changes to items do not appear in a list already returned.
     */
    val itemsCopy: List<PackageItem>
        get() = items.toList()

    /**
     * Turns one entry into rows and returns how many it appended; addItem adds these counts up for
     * its range notification. A valid franchise becomes a carousel, a single item, or a header
     * with child rows and an optional footer. Any other entry becomes one row whose size and
     * number are worked out here. Content rows go through addWithDivider, which writes to items,
     * so every caller shown passes items as list.
     */
    private fun appendRows(
        list: MutableList<PackageItem>,
        v: FeedEntry<FeedItem>,
    ): Int {
        var inserted = 0
        when {
            // An invalid franchise is not handled here; it falls through to the single-row branch
            // below.
            v is FranchiseItem && !v.isInvalid -> {
                val children = v.entries.filterIsInstance<FranchiseChild<FeedItem>>()

                // A carousel needs more than one child and exactly this layout style string. A
                // lone child becomes a single item only in magazine sections; every other case
                // takes the header-and-rows path.
                if (children.size > 1 && v.layoutStyle == "carousel") {
                    list += FranchiseCarouselItem(v, children)
                    ++inserted
                } else if (children.size == 1 && section.isMagazine) {
                    list += FranchiseSingleItem(v, children.single())
                    ++inserted
                } else {
                    // Try to render a text header
                    val hasHeader = !v.title.isNullOrBlank()
                    if (hasHeader) {
                        // Debug logging only. The tag is Logger.tag by itself for the main logger,
                        // and otherwise is suffixed with this logger's name. The same pattern
                        // repeats throughout the class.
                        if (logger.isEnabled) {
                            Log.d(
                                if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                                "[${section.debugName()}] + ${list.size} (GroupHeader: ${v.title})"
                            )
                        }
                        list += FranchiseHeaderItem(v)
                        inserted++
                    }

                    // Read once for the whole group. When it is false, every child row gets a null
                    // number.
                    val numbered = v.isNumbered
                    // Numbers only count the rows that were actually added
                    var order = 1
                    // i counts every entry, hidden ones included. So the Large default only
                    // applies when the very first entry is actually shown.
                    v.entries.forEachIndexed { i, value ->
                        value.run {
                            if (!section.isHidden(feedItem)) {
                                // Size precedence is: the child's own size, then the franchise's
                                // size, then Large for index 0 and Small for the rest.
                                val itemGridSize = size ?: v.size ?: if (i == 0) {
                                    FeedEntry.ItemSize.Large
                                } else {
                                    FeedEntry.ItemSize.Small
                                }

                                // A hidden entry, or a null row from createRow, leaves order
                                // unchanged. For example, three entries with the middle one hidden
                                // are numbered 1 and 2.
                                createRow(
                                    itemGridSize,
                                    value,
                                    v,
                                    if (numbered) order else null
                                )?.let { row ->
                                    // Log the child insertion
                                    if (logger.isEnabled) {
                                        Log.d(
                                            if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                                            "[${section.debugName()}] + ${list.size} (${row.javaClass.simpleName}${if (row is ItemCardViewHolder<*>) ": ${row.item.kind}" else ""})"
                                        )
                                    }
                                    addWithDivider(row)
                                    ++inserted
                                    ++order
                                }
                            }
                        }
                    }

                    // Add the optional footer
                    if (v.footer != null) {
                        // The footer's contents are not read here. Its presence just adds one
                        // SeeMoreItem for the whole group.
                        list += SeeMoreItem(v)
                        ++inserted
                    }
                }
            }

            // With numbered feeds the first ten items are large and numbered, the rest are small.
            // Otherwise the size comes from the item.
            else -> {
                // Recorded only once, at the first entry that is not a cover, so numbering starts
                // after any header and cover rows.
                if (firstItemPosition == -1 && v !is CoverEntry<*>) {
                    firstItemPosition = list.size
                }

                // The number is the position relative to firstItemPosition, plus one, while that
                // position is within ten. Example: with firstItemPosition 2, list.size 2 gives 1,
                // list.size 11 gives 10, and list.size 12 gives null. The number comes from
                // list.size, so any row appended in between, dividers included, also takes up one
                // of the ten positions.
                val order = when {
                    feedConfig?.numberFirst10Items == true
                        && firstItemPosition != -1
                        && list.size < (firstItemPosition + 10)
                    -> list.size + 1 - firstItemPosition
                    else -> null
                }

                // With numbering on, numbered rows are Large and all later rows are Small,
                // whatever size the entry asks for. Otherwise the entry's own size is used, or
                // Undefined when it has none.
                val itemSize = when {
                    feedConfig?.numberFirst10Items == true -> {
                        if (order != null) FeedEntry.ItemSize.Large
                        else FeedEntry.ItemSize.Small
                    }
                    else -> v.size ?: FeedEntry.ItemSize.Undefined
                }

                // Plain entries have no enclosing franchise, and they are only numbered when the
                // rule above yields a number.
                createRow(
                    itemSize,
                    v,
                    null, // group
                    order
                )?.let { item ->
                    // Log the insertion
                    if (logger.isEnabled) {
                        Log.d(
                            if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                            "[${section.debugName()}] + ${list.size} (${item.javaClass.simpleName}${if (item is ItemCardViewHolder<*>) ": ${item.item.kind}" else ""})"
                        )
                    }
                    addWithDivider(item)
                    ++inserted
                }
            }
        }

        return inserted
    }

    /**
     * Adds at most one header row, chosen by feed kind in this order: profile; then topic, or
     * magazine feeds that do not show their own feed header; then community. Returns 1 when a row
     * was added and 0 otherwise. Notifying is left to the caller.
     */
    private fun addSectionHeader(section: Section): Int {
        return when {
            // Profile feeds get the basic header
            section.isProfileFeed -> {
                if (logger.isEnabled) {
                    Log.d(
                        if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                        "[${section.debugName()}] + ${items.size} (ProfileFeedHeader)"
                    )
                }
                addWithDivider(ProfileHeaderItem())
                1
            }

            // Topic feeds get big domain headers
            section.isTopicFeed || (section.isMagazineFeed && !section.showsFeedHeader) -> {
                if (logger.isEnabled) {
                    Log.d(
                        if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                        "[${section.debugName()}] + ${items.size} (TopicFeedHeader)"
                    )
                }
                addWithDivider(TopicHeaderItem(parentSection, sectionLinks))
                1
            }

            // Community feeds also get a big domain header
            section.isCommunityFeed -> {
                if (logger.isEnabled) {
                    Log.d(
                        if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                        "[${section.debugName()}] + ${items.size} (CommunityFeedHeader)"
                    )
                }
                addWithDivider(CommunityHeaderRow())
                1
            }

            else -> 0
        }
    }

    /**
     * Adds a sponsor row only when the metadata has a sponsored author with a non-blank display
     * name. Returns the number of rows added, for the caller's range notification.
     */
    private fun addSponsorHeader(section: Section): Int {
        // Show a header only if the sponsor has a name
        val sponsoredAuthor = section.metadata.sponsoredAuthor ?: return 0
        val name = sponsoredAuthor.authorDisplayName
        return if (!name.isNullOrBlank()) {
            if (logger.isEnabled) {
                Log.d(
                    if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                    "[${section.debugName()}] + ${items.size} (SponsorHeader)"
                )
            }
            addWithDivider(SponsorHeaderRow(name, sponsoredAuthor.authorImage?.toValidImage()))
            1
        } else {
            0
        }
    }

    /**
     * Appends the end-of-feed actions row for magazines, or for expanded sections that can be
     * shared. It notifies the list position that was the end before the append.
     */
    private fun addActions() {
        val position = items.size
        if (section.isMagazine || (!collapsed && section.metadata.canShare)) {
            addWithDivider(FeedActionsPackageItem(section.shareSection()))
            notifyItemInserted(position)
            if (logger.isEnabled) {
                Log.d(
                    if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                    "[${section.debugName()}] + $position (PackageActions)"
                )
            }
        }
    }

    /**
     * Adds one entry together with any rows that must come before it, then sends a single range
     * notification starting at the old end. The first entry decides the top of the feed: a sponsor
     * header, then either a cover (driven by the config or made up for packages) or the section
     * header, and then the entry's own rows.
     */
    private fun addItem(fancyEntry: FeedEntry<FeedItem>) {
        val startSize = items.size
        // Computed before the sponsor header is added, so the checks below still treat this as the
        // first entry even when a sponsor row now sits at position 0.
        val isFirstItem = items.size == 0

        // Sort out a sponsor header (when relevant)
        var inserted = 0
        if (isFirstItem) {
            inserted += addSponsorHeader(section)
        }

        // A cover is built only for a top-level section on its first entry, and only when there is
        // a feed config or when a package section opens with something other than a cover.
        if (parentSection == null && (isFirstItem && feedConfig != null || isFirstItem && section.isPackage && fancyEntry !is CoverEntry<*>)) {
            // The first item gets a cover whose metadata can be overridden by the feed config
            val remoteId = feedConfig?.headerAuthorRemoteId
            // The config builds the overrides: an image from the header image URL, a section link
            // from the author remote id, and an avatar from the avatar URL. Each one stays null
            // when its config value is missing, so the entry's or the section's own data is used
            // instead.
            val image = feedConfig?.headerImageURL?.let { ValidImage.create(url = it) }
            val sectionLink = remoteId?.let { ValidSectionLink(it) }
            val sectionAvatar = feedConfig?.headerAuthorAvatarURL?.let { ValidImage.create(avatarUrl = it) }

            // An incoming cover is copied with the overrides applied, and the copy is appended in
            // its place.
            if (fancyEntry is CoverEntry<FeedItem>) {
                inserted += fancyEntry.copy(
                    image = image ?: fancyEntry.image,
                    description = feedConfig?.headerDescription ?: fancyEntry.description,
                    author = fancyEntry.author.copy(
                        name = feedConfig?.headerAuthorName ?: fancyEntry.authorName,
                        link = sectionLink ?: fancyEntry.link,
                        image = sectionAvatar ?: fancyEntry.authorImage,
                    )
                ).let { alteredEntry ->
                    appendRows(items, alteredEntry)
                }
            } else {
                // The cover should be inserted above the first item.
                val authorName = feedConfig?.headerAuthorName ?: section.authorName()
                // A made-up cover item carries the author name from the config or from the
                // section, so a package that starts without a cover still opens with one.
                val coverItem = FeedItem().apply {
                    type = "synthetic-section-cover"
                    authorDisplayName = authorName
                }
                // Description and author data fall back from config values to the section's info,
                // link key and metadata when the config leaves them out.
                CoverEntry(
                    SyntheticEntry(
                        "synthetic-section-cover", null, coverItem, null, false, null, null, "default",
                        null, null, null, false
                    ),
                    section.remoteId,
                    section.debugName() ?: "",
                    image,
                    null,
                    feedConfig?.headerDescription ?: section.info.description,
                    AuthorInfo(
                        authorName,
                        sectionLink ?: section.linkKey()?.let { ValidSectionLink(Section.linkFor(it)) },
                        sectionAvatar ?: section.metadata.authorImage?.toValidImage(),
                        section.metadata.authorUsername
                    )
                ).let { cover ->
                    inserted += appendRows(items, cover)
                    // The cover rows come first and the entry's rows follow. Both counts feed the
                    // single range notification below.
                    inserted += appendRows(items, fancyEntry)
                }
            }
        } else {
            // Show the section header first
            if (isFirstItem && !collapsed) {
                // The header describes the parent section when there is one, otherwise this
                // section.
                inserted += addSectionHeader(parentSection ?: section)
            }

            // Then the first item afterwards
            inserted += appendRows(items, fancyEntry)
        }

        // A new holder may insert multiple items
        if (inserted > 0) {
            // The range starts at the size before anything was added. For example, a sponsor
            // header plus one row added to an empty list notifies positions 0 and 1.
            notifyItemRangeInserted(startSize, inserted)
        }
    }

    /**
     * Appends a row, first adding a DividerPackageItem when both the new row and the current last
     * row are full width. For example, a full-width cover followed by a full-width ad becomes
     * cover, divider, ad. Callers send the notifications.
     */
    private fun addWithDivider(p: PackageItem) {
        if (p.isFullWidth) {
            items.lastOrNull()?.let { other ->
                if (other.isFullWidth) {
                    items += DividerPackageItem()
                }
            }
        }
        items += p
    }

    /**
     * Chooses the row type for an ad. The checks run in order and the first match wins, so a VAST
     * ad with a view holder and the feature switched on becomes a shadow row before the later VAST
     * check is reached. Ads with no item, invalid ads and no-ad ads all become NoAdItem.
     */
    private fun buildAdItem(adHolder: AdManager.PendingAd): AdPackageItem<AdManager.PendingAd> = run {
        val ad = adHolder.ad
        val item = ad.item
        val viewHolder = adHolder.viewHolder
        when {
            item != null && ad.isValid && !ad.isNoAd -> when {
                viewHolder != null && (item.isVast && AdManager2.FEATURES.isVastEnabled
                    || (ad.isDfpVideoAd && AdManager2.FEATURES.isDfpVideoEnabled)) -> {
                    AdShadowItem(adHolder)
                }
                // Simple, house, promo and full bleed MRAID ads use the MRAID container when they have a view
                (isSimpleAd(adHolder.ad)
                    || isHouseAd(adHolder.ad)
                    || isPromoAd(adHolder.ad)
                    || item.isMraidFullBleed) && adHolder.view != null -> {
                    MraidAdItem(adHolder)
                }
                item.isNativeAd && item.dfpUnifiedNativeAd != null -> DfpAdItem(adHolder)
                item.isSponsoredStoryboard -> StoryboardAdItem(adHolder)
                // Native ads of the magazine sub type skip the constructed row and go on to the
                // remaining checks.
                item.isNativeAd && ad.sub_type != "magazine" -> ConstructedAdItem(adHolder)
                item.isVast -> VastAdItem(adHolder)
                else -> {
                    if (logger.isEnabled) {
                        Log.d(
                            if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                            "[${section.debugName()}] unsupported ad (ad type: ${ad.ad_type} / ${ad.sub_type} | item type: ${item.type} | content item type: ${item.refersTo?.type})"
                        )
                    }
                    // The ad object itself is relabelled as no-ad before a hidden row is returned
                    // for it.
                    ad.ad_type = "no-ad"
                    NoAdItem(adHolder)
                }
            }
            else -> {
                if (logger.isEnabled) {
                    Log.d(
                        if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                        "[${section.debugName()}] ad is 'no-ad' or invalid"
                    )
                }
                NoAdItem(adHolder)
            }
        }
    }

    /**
     * Builds a single row through RowFactory, or returns null for covers in collapsed sections
     * that are not magazines. The size, franchise and number are passed on unchanged.
     * mainItemChanged is read at call time, so it reflects the most recently released held cover.
     */
    private fun createRow(
        b: FeedEntry.ItemSize,
        v: FeedEntry<FeedItem>,
        f: FranchiseItem<FeedItem>? = null,
        integer: Int? = null,
    ): PackageItem? {
        return when {
            // If we're collapsed then skip covers (but not if the section is a magazine)
            collapsed && !section.isMagazine && v is CoverEntry<*> -> null

            // Otherwise make a row
            else -> RowFactory.create(
                b, v, section, parentSection, feedConfig, columns, availableWidth, f, integer, mainItemChanged
            )
        }
    }

    /**
     * Returns the position just after the first Selectable row, scanning from the last placed ad,
     * that meets three conditions: enough content has passed since that ad, the row is not inside
     * a clickable group, and the slot lies past i. Returns -1 when no row qualifies. With ad null
     * it only answers where an ad could be requested, so the brand-safety restriction does not
     * apply.
     */
    private fun findAdInsertIndex(
        i: Int,
        ad: Ad? = null
    ): Int {
        // Used both to find a place to request a new ad and to place a given ad
        val action = if (ad != null) {
            "Placing Ad"
        } else {
            "Requesting Ad"
        }
        // A negative last-placed index is clamped to 0 below, so the scan then covers the whole
        // list.
        val min = adManager.getLastPlacedAdIndex()
        val cap = adManager.getAdPacing(section.remoteId)
        var count = 0
        for (j in min.coerceAtLeast(0) until items.size) {
            val p = items[j]

            // Content is counted on every row, Selectable or not, using each row's own count of
            // the items it holds.
            count += p.countItemsIn()

            // Example: with last placed 4 and pacing 3, and rows 4 to 6 each Selectable with one
            // item, rows 4 and 5 are passed over at counts 1 and 2. Row 6 reaches 3 and becomes a
            // candidate for slot 7.
            if (p is Selectable) {
                // Enough content has to pass since the last placed ad
                if (count < cap) {
                    if (logger.isEnabled) {
                        Log.d(
                            if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                            "[${section.debugName()}] [$action] found ad safe item at $j, current count: $count"
                        )
                    }
                    continue
                }

                // An ad can't be placed between two items of the same clickable group
                val prev = p
                val next = items.getOrNull(j + 1)
                // When both this row and the next are clickable, the slot would split a group. The
                // scan moves on and the count keeps growing.
                if (prev is Clickable && prev.isClickable && next is Clickable && next.isClickable) {
                    if (logger.isEnabled) {
                        Log.d(
                            if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                            "[${section.debugName()}] [$action] found ad safe item at $j, cannot place ad at ${j + 1} because it's inside a group"
                        )
                    }
                    continue
                }

                // The ad has to go after what the user has already seen
                val seen = i
                // Slot j + 1 must be past i. For example, with i 7 a candidate row 6 (slot 7) is
                // rejected and the scan continues.
                if (j + 1 > seen) {
                    // Brand safe ads may only go inside the ad insertion range
                    if (isBrandSafetyEnabled()
                        && (ad != null && isBrandSafeAd(ad))
                        && !p.isSelected
                    ) {
                        if (logger.isEnabled) {
                            Log.d(
                                if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                                "[${section.debugName()}] [$action] found ad safe item at $j, cannot place ad at ${j + 1} because it is outside of ad insertion range"
                            )
                        }
                        // isSelected is set by collectBrandSafety, so a brand-safe ad being placed
                        // only goes after a row that method has marked. Unmarked candidates are
                        // passed over.
                        continue
                    }

                    if (logger.isEnabled) {
                        Log.d(
                            if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                            "[${section.debugName()}] [$action] found ad safe item at $j, current count: $count (now eligible to place ad at ${j + 1})"
                        )
                    }
                    // Returns as soon as the first candidate qualifies, so later rows are never
                    // considered.
                    return j + 1
                } else {
                    if (logger.isEnabled) {
                        Log.d(
                            if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                            "[${section.debugName()}] [$action] found ad safe item at $j, cannot place ad at ${j + 1} because user has seen up to $seen"
                        )
                    }
                }
            }
        }

        // nope!
        return -1
    }

    /**
     * Returns the position of the first card with this id, or of the first cover-carrying row that
     * lists it.
     */
    fun indexOfItem(
        itemId: String
    ): Int {
        // The returns inside the lambda exit the whole function because fold is inline. The fold's
        // own total is discarded, and -1 means not found.
        return items.fold(0) { i, p ->
            when {
                // Find matching cards
                p is ItemCardViewHolder<*> && p.item.id == itemId -> return i

                // Covers carousels have items inside of them
                p is CoverItemsProvider -> {
                    // The lambda parameter shadows the running position here; the outer position
                    // is the one returned.
                    if (p.coverItems.any { i -> i.id == itemId })
                        return i
                }

                else -> {
                    // ignore
                }
            }

            i + 1
        }.let { -1 }
    }

    // Collects the brand safety context of the items around the next ad insertion point
    fun collectBrandSafety(i: Int): BoardRenderContext? {
        // Number of qualifying rows to gather before a context is returned. If the list ends
        // first, the method returns null.
        val range = getAdInsertionRangeNgl()
        val tags = mutableSetOf<String>()
        val keywords = mutableSetOf<String>()
        val adjacentTopics = mutableSetOf<String>()
        val clbItemUrls = mutableSetOf<String>()
        var itemCount = 0
        var keyStoneItemUrl: String? = null // first item with a url becomes the keystone item
        // Set only when the keystone item has tags: true when they contain this literal tag, false
        // when they do not, and null when the keystone had no tags.
        var isKeystoneClb: Boolean? = null

        // No ad is passed, so findAdInsertIndex skips the brand-safety check. A -1 result makes
        // the scan start at 0 after clamping.
        val start = findAdInsertIndex(i)
        if (logger.isEnabled) {
            Log.d(
                if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                " >>> Brand Safety: Next Ad insert index starts at $start"
            )
        }
        // Starts one row before the insert point so that the row an ad would follow is included.
        for (j in (start - 1).coerceAtLeast(0) until items.size) {
            val p = items[j]
            // Only AdSlotRow rows contribute. Other rows are passed over but still reach the range
            // check below.
            if (p is AdSlotRow) {
                // Find the next ad slot row after this one
                var k = j
                // The peer is the next AdSlotRow further down, skipping any other rows in between.
                // It is null when none is left.
                var peer: PackageItem?
                do {
                    k++
                    peer = items.getOrNull(k)
                } while (peer != null && peer !is AdSlotRow)

                // Both items inside one clickable group can't surround an ad
                if (!(p is Clickable && p.isClickable && peer is Clickable && peer.isClickable)) {
                    // Only rows not inside a clickable group count toward the range and get
                    // marked. The mark is what later lets findAdInsertIndex place brand-safe ads
                    // after them.
                    itemCount++
                    p.isSelected = true
                    // Each visited item adds its tags, keywords and topics to the sets, so
                    // duplicates across rows collapse into one entry.
                    p.forEachItemAt(3) {
                        tags += it.feedItem.brandSafetyTags
                        keywords += it.feedItem.brandSafetyKeywords
                        adjacentTopics += it.feedItem.brandSafetyAdjacentTopics
                        // set keystone item
                        if (it.feedItem.sourceURL != null && keyStoneItemUrl == null) {
                            // The keystone is the first item with a source URL, and only rows, not
                            // peers, can supply it.
                            keyStoneItemUrl = it.feedItem.sourceURL
                            if (it.feedItem.brandSafetyTags.isNotEmpty()) {
                                isKeystoneClb = it.feedItem.brandSafetyTags.contains("b:clean")
                            }
                        }
                        // All contributing urls
                        clbItemUrls.addToSet(it.feedItem.sourceURL)

                        if (logger.isEnabled) {
                            Log.d(
                                if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                                " >>> Brand Safety item at $j: [${it.feedItem.strippedTitle}], tags ${it.feedItem.brandSafetyTags}, keywords ${it.feedItem.brandSafetyKeywords}, adjacent topics ${it.feedItem.brandSafetyAdjacentTopics}, content url ${it.feedItem.sourceURL}"
                            )
                        }
                    }
                    // Include peer in ad context creation
                    if (peer != null) {
                        // The peer's data goes into the same sets, but the peer is not counted or
                        // marked. It can be visited again later as a row in its own right.
                        peer.forEachItemAt(3) {
                            tags += it.feedItem.brandSafetyTags
                            keywords += it.feedItem.brandSafetyKeywords
                            adjacentTopics += it.feedItem.brandSafetyAdjacentTopics
                            // All contributing urls
                            clbItemUrls.addToSet(it.feedItem.sourceURL)
                            if (itemCount == range) {
                                if (logger.isEnabled) {
                                    Log.d(
                                        if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                                        " >>> Brand Safety item at ${j + 1}: [${it.feedItem.strippedTitle}], tags ${it.feedItem.brandSafetyTags}, keywords ${it.feedItem.brandSafetyKeywords}, adjacent topics ${it.feedItem.brandSafetyAdjacentTopics}, content url ${it.feedItem.sourceURL}"
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // Checked after every row, so the context is returned as soon as the count reaches
            // range. With range 0 or less it returns after the first row checked, possibly with
            // empty sets.
            if (itemCount >= range) {
                if (logger.isEnabled) {
                    Log.d(
                        if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                        " >>> Brand Safety: Next Ad insert index ends at ${j + 1}"
                    )
                }

                return BoardRenderContext(
                    tags,
                    keywords,
                    adjacentTopics,
                    clbItemUrls,
                    keyStoneItemUrl,
                    isKeystoneClb
                )
            }
        }
        // Reached only when the list runs out before enough rows qualified.
        return null
    }

    /**
     * Returns the entry of the first card or cover row on screen, counting partly visible
     * positions.
     */
    fun getFirstVisibleItem(): FeedEntry<FeedItem>? {
        // Find the first item that is a valid item, searching between these two
        return when {
            items.size > 0 -> {
                // Positions are clamped into the list, so NO_POSITION (-1) from a layout with
                // nothing shown maps to 0.
                val first = layoutManager.findFirstVisibleItemPosition().coerceIn(0, items.size - 1)
                val last = layoutManager.findLastVisibleItemPosition().coerceIn(0, items.size - 1)
                items.subList(first, last + 1).firstNotNullOfOrNull { p ->
                    when {
                        p is ItemCardViewHolder<*> -> {
                            p.item
                        }
                        p is CoverItemsProvider -> {
                            // A cover row contributes its first cover item.
                            p.coverItems.first()
                        }
                        else -> {
                            null
                        }
                    }
                }
            }
            else -> null
        }
    }

    /**
     * Returns the rows from the first to the last fully visible position, widened by buffer on
     * each side and clamped to the list. For example, visible rows 3 to 5 with buffer 2 give rows
     * 1 to 7.
     */
    fun getVisibleItems(buffer: Int = 0): List<PackageItem> {
        if (items.size == 0) return emptyList()
        val first = layoutManager.findFirstCompletelyVisibleItemPosition() - buffer
        val last = layoutManager.findLastCompletelyVisibleItemPosition() + buffer
        // subList returns a view backed by items, not a copy, so it reflects later changes to
        // items.
        return items.subList(
            first.coerceIn(0, items.size - 1),
            last.coerceIn(0, items.size - 1) + 1
        )
    }

    /**
     * Rows that count as visible (see isVisibleViewType) are the ones the feed snaps to.
     */
    fun shouldSnap(position: Int): Boolean =
        items.getOrNull(position)?.let { isVisibleViewType(it.type.ordinal) } ?: false

    /**
     * The height of the feed header while it is the first row and laid out, else 0.
     */
    fun getHeaderHeight(): Int {
        // An empty list, or a first row that is not a header type, has no header height.
        val first = items.firstOrNull() ?: return 0
        if (first.type !in HEADER_TYPES) return 0
        return layoutManager.findViewByPosition(0)?.height ?: 0
    }

    /**
     * Lists up to range source URLs from rows at or after the one before the next insert point.
     * Cover rows contribute all their cover items, cards their own item, storyboard ad rows their
     * converted feed item, and rows that are not AdSlotRow nothing. Unlike collectBrandSafety, it
     * does not check clickable groups or mark any rows.
     */
    fun getBrandSafetyUrls(i: Int): List<String> {
        val range = getAdInsertionRangeNgl()
        val start = findAdInsertIndex(i)

        // Start one item before the insert index
        val validItems = items.subList((start - 1).coerceAtLeast(0), items.size).flatMap { p ->
            when {
                // Items without a source URL are dropped before take, so range counts URLs, not
                // rows.
                p is AdSlotRow -> {
                    when (p) {
                        is CoverItemsProvider -> {
                            p.coverItems
                        }
                        is ItemCardViewHolder<*> -> {
                            listOf(p.item)
                        }
                        is StoryboardAdItem -> {
                            listOf(p.feedItem.toValidItem())
                        }
                        else -> {
                            emptyList()
                        }
                    }
                }

                else -> {
                    emptyList()
                }
            }
        }
        // take contributing urls
        return validItems.mapNotNull { it?.feedItem?.sourceURL }.take(range)
    }

    /**
     * Entry point for each entry as it streams in. Hidden entries are dropped. In collapsed mode
     * the first entries may be buffered into a carousel, and in package sections a cover waits for
     * the entry after it. Everything else goes straight to addItem.
     */
    fun onItemReceived(item: FeedEntry<FeedItem>) {
        // Skip items that the section hides
        if (section.isHidden(item.feedItem)) return

        // Branch order matters: the collapsed-cover drop is checked before batching, so dropped
        // covers never enter the buffer.
        when {
            collapsed && !section.isMagazine && item is CoverEntry<*> -> {
                // Covers are dropped in collapsed mode
            }

            // We've got something that we want to batch update
            collapsed && batchOpen && pendingItems.size < 3 -> {
                // At most three entries are buffered, and only while the batch is open. Once it
                // closes, entries fall through to the branches below.
                pendingItems += item

                when {
                    // Three items that fit a cover carousel become one carousel
                    CoverCarouselItem.isCarouselEligible(item) -> {
                        // Flush the carousel if we're full and close the batch
                        if (pendingItems.size == 3) {
                            // Eligibility is checked on the newest entry only. While eligible
                            // entries keep arriving, nothing is added until the third one, when
                            // all three become one carousel row.
                            val now = items.size
                            // Shadows the parameter locally. The carousel gets a copy of the
                            // buffer, which is cleared right after.
                            val item = CoverCarouselItem(pendingItems.toList())
                            addWithDivider(item)
                            notifyItemInserted(now)
                            batchOpen = false
                            pendingItems.clear()
                        }
                    }

                    // Otherwise add the batched items one by one and close the batch
                    else -> {
                        // An ineligible entry releases everything buffered so far, itself
                        // included, through addItem in arrival order.
                        pendingItems.forEach { entry ->
                            addItem(entry)
                        }
                        pendingItems.clear()
                        batchOpen = false
                    }
                }
            }

            // In package sections a cover is held back until the next item arrives
            section.isPackage && item is CoverEntry<*> -> {
                // A later cover that arrives before any other entry replaces this one.
                pendingItem = item as CoverEntry<FeedItem>
            }

            else -> {
                // Insert any cover that we had lingering first, then flush it out...
                pendingItem?.let { replace ->
                    mainItemChanged = replace.mainItem?.id == item.id
                    addItem(replace)
                }
                // Cleared in every case, including when nothing was held.
                pendingItem = null

                // ...then add the entry itself
                addItem(item)
            }
        }
    }

    /**
     * Inserts one row at the given position without any divider handling. index must lie within
     * 0..items.size, or the list insertion throws.
     */
    fun insertItem(item: FeedEntry<FeedItem>, index: Int) {
        // The default size is Large. A null row (a cover in collapsed mode) leaves the list
        // unchanged and sends no notification.
        val row = createRow(item.size ?: FeedEntry.ItemSize.Large, item)

        if (row != null) {
            items.add(index, row)
            notifyItemInserted(index)
            logger.info("Successfully inserted an item at $index.")
        }
    }

    fun flushPending() {
        // "Flush" the pending entry by passing it down as the former last entry
        pendingItem?.let { addItem(it) }
        // The held cover is released without a following entry, so mainItemChanged keeps its
        // previous value.
        pendingItem = null

        // Add any leftover batched items
        if (pendingItems.isNotEmpty()) {
            pendingItems.forEach { entry ->
                addItem(entry)
            }
            pendingItems.clear()
        }

        // If we don't have any items at this point then add the header
        if (items.size == 0 && !collapsed) {
            // Only reached for an empty, expanded feed, so the single header row sits at position
            // 0, which is the position notified.
            val headerCount = addSectionHeader(parentSection ?: section)
            if (headerCount > 0) {
                notifyItemInserted(0)
            }
        }

        // The actions row goes after everything drained above.
        addActions()
    }

    /**
     * Swaps each card whose feed item equals item, or that the section now hides, for a
     * placeholder row that keeps the original card and the given id. The number of rows is
     * unchanged, so only change notifications are sent.
     */
    fun updateItemsFor(id: Int, item: FeedItem? = null) {
        // Replace matching or hidden items with a placeholder
        for (i in items.indices) {
            val current = items[i]
            if (current is ItemCardViewHolder<*>) {
                // Feed items are matched by equality.
                if (current.item.feedItem == item || section.isHidden(current.item.feedItem)) {
                    items[i] = AdPlaceholderRow(current, id)
                    notifyItemChanged(i)
                }
            }
        }
    }

    /**
     * Reverses updateItemsFor for placeholders whose item is no longer hidden, putting the
     * original card back at the same position.
     */
    fun restoreItems() {
        // Nothing is restored unless the section reports it has restorable items.
        if (!section.hasRestorableItems) return

        // Restore all placeholders whose items are no longer hidden
        for (i in items.indices) {
            val current = items[i]
            if (current is AdPlaceholderRow && !section.isHidden(current.original.item.feedItem)) {
                items[i] = current.original
                notifyItemChanged(i)
            }
        }
    }

    /**
     * Indices are handled in descending order. Any index at or past the current end is skipped.
     */
    fun removeItems(indices: Set<Int>) {
        // Remove the items in descending order, together with a divider right above them
        val sortedIndices = indices.sortedDescending()

        // Descending order keeps the smaller indices still to be processed pointing at the same
        // rows. Example: with rows A, Divider, B, C and index 2, B is removed, then the Divider at
        // 1, leaving A, C.
        for (s in sortedIndices) {
            if (s < items.size) {
                val new = s - 1
                val dittoAbove = items.getOrNull(new)
                val ditMoreBelow = items.getOrNull(new)
                if (dittoAbove != null && dittoAbove !is DividerPackageItem && ditMoreBelow is DividerPackageItem) {
                    items.removeAt(new)
                    if (logger.isEnabled) {
                        Log.d(
                            if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                            "[${section.debugName()}] - $new (removing DividerItem)"
                        )
                    }
                    notifyItemRemoved(new)
                }

                // Each removal is notified on its own, so RecyclerView can animate it.
                items.removeAt(s).let {
                    if (logger.isEnabled) {
                        Log.d(
                            if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                            "[${section.debugName()}] - $s (removing ${it.javaClass.simpleName})"
                        )
                    }
                    notifyItemRemoved(s)
                }
                // The divider at s - 1 is still at that position, because only rows after it have
                // been removed so far.
                if (dittoAbove != null && dittoAbove is DividerPackageItem) {
                    items.removeAt(new)
                    if (logger.isEnabled) {
                        Log.d(
                            if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                            "[${section.debugName()}] - $new (removing DividerItem)"
                        )
                    }
                    notifyItemRemoved(new)
                }
            }
        }
    }

    /**
     * Places a ready ad in the list. It checks there is enough content, finds a slot, and builds
     * the ad row plus any companion, with dividers against full-width neighbours. Finally it
     * removes the web view ads that the ad manager reports for position.
     */
    fun placeAd(
        adHolder: AdManager.PendingAd,
        position: Int,
        lastShownItemIndex: Int,
        floatingViewCoordinator: FloatingViewCoordinator,
        notifyBrandSafetyAdDropped: () -> Unit
    ) {
        val lastPlaced = adManager.getLastPlacedAdIndex()
        val minItemsBeforeShown = adHolder.ad.min_items_before_shown
        val size = items.size
        // Example of the check below: last placed 10, minItemsBeforeShown 5 and 14 rows give 15 >
        // 14, so the ad is not placed yet.
        val ad = adHolder.ad

        if (logger.isEnabled) {
            Log.d(
                if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                "[${section.debugName()}] trying to place ad (lastPlacedAdIndex = $lastPlaced, lastShownItemIndex = $lastShownItemIndex, minItemsBeforeShown = $minItemsBeforeShown, size = $size)"
            )
        }

        // Don't place an ad if the feed doesn't have enough items for the ad to be shown
        if (lastPlaced + minItemsBeforeShown > size) {
            if (logger.isEnabled) {
                Log.d(
                    if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                    "[${section.debugName()}] not enough items in feed to place ad"
                )
            }
            return
        }

        // lastShownItemIndex is the seen limit. Passing the ad lets brand-safe ads be held to rows
        // marked by collectBrandSafety.
        var j = findAdInsertIndex(lastShownItemIndex, ad)
        // No suitable position was found
        if (j == -1) {
            // A brand-safe ad with no slot is reported through the callback. Other ads are simply
            // left unplaced.
            if (isBrandSafetyEnabled() && isBrandSafeAd(ad)) {
                if (logger.isEnabled) {
                    Log.d(
                        if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                        "Brand Safety ad can't not be placed, as next insert index ${lastShownItemIndex + 1} has past the ad insertion range"
                    )
                }
                notifyBrandSafetyAdDropped()
            }
        } else {
            // findAdInsertIndex only returns slots just after a row, so j - 1 is the row the ad
            // follows.
            val item = items[j - 1]
            // Captured before any insertion, so it stays the row that originally followed the
            // slot.
            val next = items.getOrNull(j)
            val adFeedItem = ad.item

            // Count the items between the last placed ad and the new one
            var actualIndex = 0
            // Counts content between the last placed ad and the slot. For example, last placed 4
            // and slot 9, with rows 4 to 8 holding one item each, gives 5; with
            // minItemsBeforeShown 4 the drift is 1.
            items.subList(lastPlaced.coerceAtLeast(0), j).forEach { p ->
                actualIndex += p.countItemsIn()
            }

            // How far the ad drifted from min items before shown
            val adItem = buildAdItem(adHolder)
            adItem.adDrift = actualIndex - minItemsBeforeShown

            // Reported once per placed ad. The companion below does not consume another slot.
            adManager.onAdSlotConsumed()

            // Two full width items need a divider between them
            if (item.isFullWidth && adItem.isFullWidth) {
                // j moves past every inserted row, so each following row lands directly below the
                // previous one.
                items.add(j, DividerPackageItem())
                notifyItemInserted(j)
                ++j
            }

            // Add the item at the insertion point
            items.add(j, adItem)
            notifyItemInserted(j)
            var lastAdded: PackageItem = adItem
            if (logger.isEnabled) {
                Log.d(
                    if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                    "[${section.debugName()}] + $j (${adItem.javaClass.simpleName} - ad type: ${ad.ad_type} / ${ad.sub_type} | item type: ${adFeedItem?.type} | content item type: ${adFeedItem?.refersTo?.type})"
                )
            }
            ++j

            // A companion ad goes right after the ad
            ad.dfp_companion_ad?.let { inner ->
                val child = buildAdItem(inner)
                // Tracks the lowest ad row, so the divider check below compares the companion,
                // when there is one, with the following row.
                lastAdded = child
                items.add(j, child)

                if (logger.isEnabled) {
                    Log.d(
                        if (logger === Logger.main) Logger.tag else "${Logger.tag}: ${logger.name}",
                        "[${section.debugName()}] + $j (${child.javaClass.simpleName} - ad type: ${inner.ad.ad_type} / ${inner.ad.sub_type} | item type: ${inner.ad.item?.type} | content item type: ${inner.ad.item?.refersTo?.type})"
                    )
                }

                notifyItemInserted(j)
                ++j
            }

            // Add a divider below if the next item is full width too
            if (lastAdded.isFullWidth && next != null && next.isFullWidth) {
                items.add(j, DividerPackageItem())
                notifyItemInserted(j)
            }

            // Drop the web view ads the ad manager reports and release their views
            val webViewAdIndices = adManager.getWebViewAdIndices(position)
            // The indices come from the ad manager and are applied to items after the insertions
            // above. removeItems also drops a divider directly above each removed row.
            if (webViewAdIndices.isNotEmpty()) {
                webViewAdIndices
                    .map { items[it] }
                    .filterIsInstance<AdPackageItem<*>>()
                    .forEach { view ->
                        floatingViewCoordinator.removeForPosition(view.adHolder.ad.position)
                        releaseAd(view.adHolder)
                    }
                removeItems(webViewAdIndices)
            }
        }
    }

    /**
     * Binds the row, then asks the action handler to refresh the section when a card's feed index
     * is within five of the end of the section's feed items.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, i: Int) {
        val p = items[i]
        holder.bind(p, section)

        // Ask for more items when the bound item is close to the end of the section's feed
        if (p is ItemCardViewHolder<*> && p.item?.index != null) {
            // Example: with 20 feed items, a card at index 14 gives 19 ≥ 19, so a refresh is
            // requested. Every later bind that meets the condition asks again.
            val buffer = p.item?.index?.toInt()!! + 5
            if (buffer >= section.feedItems.size - 1) {
                actionHandler.refreshSection()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // Narrower width, given to the recommended-topics card and to the constructed native ad
        // holders.
        val width = availableWidth - spacing
        // viewType is the ordinal returned by getItemViewType, so both sides must use the same
        // ViewType order. A type with no branch throws.
        return when (ViewType.values()[viewType]) {
            ViewType.DIVIDER -> DividerViewHolder(parent)
            ViewType.HIDDEN_ITEM -> HiddenSourcesViewHolder(parent, actionHandler)
            ViewType.SEE_MORE -> SeeMoreViewHolder(parent, actionHandler)
            ViewType.FEED_HEADER_MAGAZINE -> MagazineHeaderView(parent, actionHandler)
            ViewType.FEED_HEADER_PACKAGE -> PackageHeaderViewHolder(parent, actionHandler)
            ViewType.FEED_HEADER_PACKAGE_CONDENSED -> CondensedHeaderView(parent, actionHandler)
            ViewType.FEED_HEADER_PROFILE -> ProfileHeaderViewHolder(parent, actionHandler)
            ViewType.FEED_HEADER_TOPIC -> TopicHeaderViewHolder(parent, headerActions, actionHandler)
            ViewType.FEED_HEADER_COMMUNITY -> CommunityHeaderViewHolder(parent, actionHandler)
            ViewType.FEED_HEADER_TODAY -> TodayHeaderViewHolder(parent)
            ViewType.FEED_ACTIONS -> EndOfFeedViewHolder(parent, actionHandler)
            ViewType.FRANCHISE_CAROUSEL -> FranchiseCarouselViewHolder(parent, actionHandler)
            ViewType.FRANCHISE_SINGLE -> FranchiseSingleViewHolder(parent, actionHandler)
            ViewType.GROUP_HEADER -> GroupHeaderViewHolder(parent, actionHandler)
            ViewType.RECOMMENDED_TOPICS_CARD -> FollowDiscoveryViewHolder(context, parent, width)
            ViewType.RECOMMENDED_MAGAZINES_CARD -> MagazineCarouselViewHolder.create(parent, sectionViewUsageTracker, actionHandler)
            ViewType.SPONSOR_HEADER -> SponsorHeaderViewHolder(parent)
            ViewType.ITEM_HOME_CAROUSEL_COVER -> HomeCarouselCoverViewHolder(parent, parentSection, section, actionHandler)
            ViewType.ITEM_INTRO -> ItemIntroViewHolder(parent, actionHandler)
            ViewType.ITEM_SECTION -> ItemSectionViewHolder(section, parent, actionHandler)
            ViewType.ITEM_SECTION_STORYBOARD -> StoryboardItemViewHolder(parent, section, actionHandler)
            ViewType.ITEM_POST_SMALL, ViewType.ITEM_POST_MEDIUM, ViewType.ITEM_POST_LARGE, ViewType.ITEM_POST_FULL_PAGE -> {
                GenericItemViewHolder.Factory.create(section, ViewType.values()[viewType], parent, actionHandler)
            }
            // The explicit return exits with this holder directly; the effect is the same as the
            // other branches.
            ViewType.ITEM_STATUS_COMPOSE -> return PackageItemViewHolder(context)
            ViewType.ITEM_STATUS_SMALL, ViewType.ITEM_STATUS_MEDIUM, ViewType.ITEM_STATUS_SECTION -> {
                StatusItemHolder.createHolder(section, ViewType.values()[viewType], parent, actionHandler)
            }
            ViewType.ITEM_VIDEO_SMALL, ViewType.ITEM_VIDEO_MEDIUM -> {
                VideoItemViewHolder.Factory.create(section, ViewType.values()[viewType], parent, actionHandler)
            }
            ViewType.ITEM_IMAGE, ViewType.ITEM_IMAGE_FULL_PAGE -> {
                ImageItemViewHolder.create(section, ViewType.values()[viewType], parent, actionHandler)
            }
            ViewType.AD_MRAID -> AdContainerView.createContainer(parent, adManager)
            ViewType.AD_MRAID_FULL_PAGE -> AdContainerView.createContainer(parent, adManager, true)
            ViewType.AD_VAST -> VastAdViewHolder.factory.create(parent, adManager, section)
            ViewType.AD_CONSTRUCTED_NATIVE -> NativeAdHolder.createAdHolder(parent, adEventHandler, false, width)
            ViewType.AD_CONSTRUCTED_NATIVE_STORYBOARD -> StoryboardItemViewHolder(parent, section, actionHandler)
            ViewType.AD_CONSTRUCTED_NATIVE_DFP -> NativeAdHolder.createAdHolder(parent, adEventHandler, true, width)
            ViewType.AD_SHADOW -> AdShadowViewHolder(parent)
            // A bare GONE view keeps no-ad rows in the list without taking up screen space.
            ViewType.AD_NO_AD -> NoAdViewHolder(View(parent.context).apply {
                visibility = View.GONE
            })
            else -> throw IllegalArgumentException("View type ($viewType) is not recognized!")
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * The row type's ordinal is used as the view type, and onCreateViewHolder maps it back through
     * ViewType.values().
     */
    override fun getItemViewType(p: Int): Int {
        return items[p].type.ordinal
    }

    /**
     * Resets the rows and every piece of load state, so the next entry is treated as the first.
     * Batching reopens, numbering restarts and no cover is held.
     */
    fun clear() {
        items.clear()
        pendingItems.clear()
        batchOpen = true
        pendingItem = null
        mainItemChanged = false
        firstItemPosition = -1
        dividerDecoration.clearDrawn()
        notifyDataSetChanged()
    }

    companion object {
        private val DEFAULT_SIZE = PackageItemType.ViewTypes.defaultSize

        /**
         * Shared by the whole class. Its isEnabled check guards all the debug logging above.
         */
        private val logger = flipboard.util.Logger.create("curated package")

        /**
         * Row types that getHeaderHeight measures. Only a first row of one of these types reports
         * a height.
         */
        private val HEADER_TYPES = setOf(
            ViewType.FEED_HEADER_MAGAZINE,
            ViewType.FEED_HEADER_PACKAGE,
            ViewType.FEED_HEADER_PACKAGE_CONDENSED,
            ViewType.FEED_HEADER_PROFILE,
            ViewType.FEED_HEADER_TOPIC,
            ViewType.FEED_HEADER_COMMUNITY,
            ViewType.FEED_HEADER_TODAY,
            ViewType.SPONSOR_HEADER,
        )

        /**
         * Maps a view-type ordinal to whether the row counts for snapping; dividers, group
         * headers, no-ad rows and see-more rows do not. Every other type is listed explicitly and
         * there is no else branch. Because the when is an expression over the enum, adding a
         * ViewType constant means deciding its entry here before the code compiles.
         */
        fun isVisibleViewType(index: Int) = when (ViewType.values()[index]) {
            ViewType.DIVIDER, ViewType.GROUP_HEADER, ViewType.AD_NO_AD, ViewType.SEE_MORE -> false
            ViewType.FEED_HEADER_MAGAZINE,
            ViewType.FEED_HEADER_PACKAGE,
            ViewType.FEED_HEADER_PACKAGE_CONDENSED,
            ViewType.FEED_HEADER_PROFILE,
            ViewType.FEED_HEADER_TOPIC,
            ViewType.FEED_HEADER_COMMUNITY,
            ViewType.FEED_HEADER_TODAY,
            ViewType.FEED_ACTIONS,
            ViewType.FRANCHISE_CAROUSEL,
            ViewType.FRANCHISE_SINGLE,
            ViewType.ITEM_HOME_CAROUSEL_COVER,
            ViewType.ITEM_INTRO,
            ViewType.ITEM_SECTION,
            ViewType.ITEM_SECTION_STORYBOARD,
            ViewType.ITEM_POST_SMALL,
            ViewType.ITEM_POST_MEDIUM,
            ViewType.ITEM_POST_LARGE,
            ViewType.ITEM_POST_FULL_PAGE,
            ViewType.ITEM_STATUS_SMALL,
            ViewType.ITEM_STATUS_MEDIUM,
            ViewType.ITEM_STATUS_SECTION,
            ViewType.ITEM_STATUS_COMPOSE,
            ViewType.ITEM_VIDEO_SMALL,
            ViewType.ITEM_VIDEO_MEDIUM,
            ViewType.ITEM_IMAGE,
            ViewType.ITEM_IMAGE_FULL_PAGE,
            ViewType.AD_MRAID,
            ViewType.AD_VAST,
            ViewType.AD_CONSTRUCTED_NATIVE,
            ViewType.AD_CONSTRUCTED_NATIVE_DFP,
            ViewType.AD_CONSTRUCTED_NATIVE_STORYBOARD,
            ViewType.AD_SHADOW,
            ViewType.AD_MRAID_FULL_PAGE,
            ViewType.SPONSOR_HEADER,
            ViewType.HIDDEN_ITEM,
            ViewType.RECOMMENDED_TOPICS_CARD,
            ViewType.RECOMMENDED_MAGAZINES_CARD
                -> true
        }

        fun getDefaultSize() = DEFAULT_SIZE
    }
}
