/*
 * Lays out one page of a section feed by placing each item view inside a fractional area of the
 * group's template, with an optional header toolbar drawn over a full-page content view. Item
 * holders are added one by one until the template's item count is reached; refreshPage then binds
 * items and padding, and onMeasure and onLayout size and place each view from its area's
 * fractions. itemViewHolders, items and the template areas share one index, which every pass
 * relies on. Visibility and recycling callbacks report item, pagebox and ad metrics. Subscriptions
 * made on attach swap hidden items for message views and refresh the toolbar's title and follow
 * state.
 */
package flipboard.gui.section

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import com.flipboard.data.models.ValidSectionLink
import ads.ErrorReporter
import ads.PageVisibilityHelper
import ads.TextUtils2
import ads.activity
import ads.bindUntilDetach
import ads.filterHiddenItems
import json.ItemDebugger
import flipboard.activities.SettingsDensityActivity
import flipboard.app.flipping.FlippingContainer
import flipboard.app.flipping.FlippingPage
import flipboard.gui.FLMediaView
import flipboard.gui.FLTextIntf
import flipboard.gui.actionbar.FLToolbar
import flipboard.gui.section.item.FeedItemHolder
import flipboard.gui.section.item.ItemViewHolder
import flipboard.gui.section.item.MessageItemViewHolder
import flipboard.gui.section.item.PageboxItemView
import flipboard.gui.section.item.PostItemPhone
import flipboard.model.FeedItem
import flipboard.model.SectionPageTemplate
import flipboard.service.AdManager
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionUserSession
import flipboard.service.UserSession2
import flipboard.space.SubsectionsListener
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ImageLoader
import flipboard.util.Logger
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.atomic.AtomicInteger
import verification.UsageTracker as OpenMeasurementSession
import rx.NoOpObserver
import ui.ScrubbablePage
import res.R
import app.util.ReusablePool
import app.util.getColorCompat
import app.util.ColorUtils
import app.util.resolveAttrData
import app.util.subscribeOnComputation
import app.util.observeOnMainThread

/**
 * A view that holds content Items in a predefined layout.
 */
open class SectionPage(
    context: Context,
    val group: Group,
    val section: Section,
    private val parentSection: Section?,
    private val listener: SectionViewState?,
    private val navFrom: String
) : ViewGroup(context), ScrubbablePage, FlippingPage, PageVisibilityHelper.PageVisibilityListener {
    /**
     * When set, its measuredChildHeight is taken off the height available to items in both
     * onMeasure and onLayout, and drawPageWithScrubber draws it over the page.
     */
    var scrubber: SectionScrubber? = null
    /**
     * Forces bindHeader to turn off the toolbar divider; hideTitle and all three header-mode
     * setters set it.
     */
    var alwaysHideSeperator: Boolean = false
    /**
     * Makes bindHeader start from an inverted header; set by setHeaderBackground and
     * applyBackgroundStyle.
     */
    private var headerBackground: Boolean = false
    /**
     * Remembered so that a toolbar built later in bindHeader also gets its title view set to GONE.
     */
    private var titleHidden: Boolean = false
    /**
     * Subscription to clicked-ad events made in startObserving and disposed in onPageRecycled.
     */
    private var attachDisposable: Disposable? = null
    /**
     * Its areas drive measuring, layout, padding and debug scores, and numberOfItems caps how many
     * holders addItemViewHolder accepts.
     */
    val template: SectionPageTemplate
    /**
     * Index i of this list is bound to itemViewHolders[i] and placed in template area i, so both
     * lists must stay in step.
     */
    val items: List<FeedItem>
    /**
     * Kept in template-area order; hiding or unhiding an item swaps a holder in place without
     * changing the list size.
     */
    private val itemViewHolders = ArrayList<ItemViewHolder>()
    /**
     * Maps each original holder to the message holder shown in its place, so unhideItemsBySource
     * can put the original back.
     */
    private val hiddenViewHolders = HashMap<ItemViewHolder, MessageItemViewHolder>()
    var layouts: Logger = Logger.create("layouts")
    private val textPaint: Paint? = null
    val mgr = FlipboardManager.instance

    /**
     * Rebuilt in setPageVisible; it stays empty until the page is shown with reporting enabled,
     * so onPageRecycled then reports no items.
     */
    private var itemsOnPage = ArrayList<FeedItem>()
    /**
     * Created by updateOpenMeasurement only when the group has verification data; startObserving
     * records an impression on it and onPageRecycled finishes it.
     */
    private var openMeasurementSession: OpenMeasurementSession? = null
    /**
     * Set only in bindHeader's toolbar block from the first group item; menuListener and the
     * magazine menu entry read it.
     */
    private var sectionCover: Boolean = false
    /**
     * Set in onMeasure to true when the width is smaller than the height left for items; it picks
     * which template areas measuring, layout and drawScores use.
     */
    private var landscape: Boolean = false
    /**
     * Stays null when the group hides its header, and every header step then does nothing.
     */
    var headerView: SectionHeaderView? = null
    /**
     * Added as the first child in init and measured and laid out over the whole page, header area
     * included.
     */
    private val pageContent: PageContentView
    /**
     * Computed near the end of bindHeader and read by updateToolbarFollow to choose the
     * follow-button path.
     */
    private var remoteToolbar: Boolean = false
    /**
     * Set by setNoHeaderMode; bindHeader checks it first and then builds no toolbar.
     */
    private var isFollowPage: Boolean = false
    /**
     * Set by setPlainHeader; selects the plain header and shows the unfollow menu entry when the
     * section has a profile link.
     */
    private var isProfilePage: Boolean = false
    /**
     * Set by setOverlayHeader; selects the overlay header, forces an inverted toolbar and shows
     * commentary in it.
     */
    private var isMastheadPage: Boolean = false
    /**
     * When true, bindHeader skips every header variant and builds no toolbar.
     */
    var magazineCoverPage: Boolean = false
    private val pageHelper = PageVisibilityHelper(this)
    /**
     * imagePage, videoPage and audioPage select the visual padding in refreshPage; imagePage also
     * hides the divider unless the page is full bleed.
     */
    var imagePage: Boolean = false
    var videoPage: Boolean = false
    var audioPage: Boolean = false
    /**
     * When true, the content view is set to GONE once all holders are added instead of being bound
     * to the items.
     */
    var sectionTilePage: Boolean = false
    /**
     * Set by the header modes; it keeps full bleed from inverting the header and stops the scrim
     * from being applied.
     */
    private var isFullScreen: Boolean = false
    /**
     * Whether this page is the first in a feed
     */
    var firstPageInFeed: Boolean = false
    /**
     * Top-row areas (y of 0) then start at the very top of the page, under the header, and have
     * the header height added to them.
     */
    var fullBleed: Boolean = false
    /**
     * On phones this clears the first holder's left, right and bottom padding while keeping its
     * top padding.
     */
    var fullMargin: Boolean = false
    /**
     * Cleared whenever the page sets its own background color; bindHeader adds the scrim only
     * while it is still true.
     */
    private var showsBackground: Boolean = true

    /**
     * Open so a subclass can turn off the item and impression reporting in setPageVisible.
     */
    open val isReportingEnabled: Boolean
        get() = true

    /**
     * Drives the visibility of the menu_visible_by_item entry, both when the toolbar is built and
     * on section Changed events.
     */
    private val reportUserVisibility: Boolean
        get() = this.section.canReportVisibility() && this.section.userProfile != null
    /**
     * Reset in startObserving, counts clicks on the top item's ad, and is reported with the viewed
     * metric in onPageRecycled.
     */
    private val visibilityCounter = AtomicInteger(0)

    init {
        // The template and items are taken from the group once, so later changes to the group's
        // lists are not reflected here.
        this.template = group.template
        this.items = group.items
        // ViewGroups skip their own drawing by default; this keeps dispatchDraw's debug overlay
        // and the page background drawn.
        setWillNotDraw(false)
        this.pageContent = PageContentView(context)
        // The content view is always child 0 and the header, when present, child 1;
        // getChildDrawingOrder depends on this order.
        addView(this.pageContent)
        if (!group.hideHeader) {
            this.headerView = View.inflate(getContext(), R.layout.section_header_child, null) as SectionHeaderView
            addView(this.headerView)
        }
        // Without this the framework never calls getChildDrawingOrder and children draw in plain
        // index order.
        setChildrenDrawingOrderEnabled(true)
    }

    /**
     * A plain page has no inner pages, so these paging hooks do nothing and report page 0 of 0.
     */
    open fun setCurrentPage(index: Int) {

    }

    open fun setNextViewIndex(index: Int) {

    }


    override fun getCurrentPage(): Int {
        return 0
    }

    open fun getPageCount(): Int {
        return 0
    }

    /**
     * Gives the header an inverted look and removes the scrim option, because the page now paints
     * its own background.
     */
    fun setHeaderBackground(backgroundColor: Int) {
        this.headerBackground = true
        this.showsBackground = false
        setBackgroundColor(backgroundColor)
    }

    override fun drawPageWithScrubber(canvas: Canvas, mode: Int) {
        draw(canvas)
        // Requires the page to sit inside a FlippingContainer; the scrubber is drawn to match that
        // container's flip direction.
        val flippingVertical = (parent as FlippingContainer).vertical
        val scrubber = this.scrubber
        scrubber?.drawScrubber(canvas, flippingVertical)
    }

    override fun getView(): SectionPage {
        return this
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // The debug score overlay is drawn only when a paint exists and the "layouts" logger is
        // enabled.
        if (this.textPaint != null && this.layouts.isEnabled) {
            drawScores(canvas, this.textPaint)
        }
    }

    /**
     * Reports items only on the way to visible; becoming hidden only reaches the visibility
     * helper. Returns the flag it was given.
     */
    override fun setPageVisible(visible: Boolean): Boolean {
        this.pageHelper.setPageVisible(visible)
        if (visible && isReportingEnabled) {
            // Rebuilt on every showing, with list items flattened into the items that refer to
            // them; for example A followed by a list of B and C gives A, B, C.
            this.itemsOnPage = ArrayList(this.items.size)
            for (item in this.items) {
                if (item.isType("list")) {
                    val refs = item.referredByItems
                    if (refs != null) {
                        this.itemsOnPage.addAll(refs)
                    }
                } else {
                    this.itemsOnPage.add(item)
                }
            }
            // zip pairs by index and stops at the shorter list, so with holders for A and the
            // list, the pairs are (A's holder, A) and (the list's holder, B). Reporting runs on a
            // computation thread.
            Observable.just(itemViewHolders zip itemsOnPage)
                    .subscribeOnComputation()
                    .doOnNext { pairs -> reportPageItems(pairs) }
                    .subscribe(NoOpObserver())
            val impressions = ArrayList<String>()
            for (item in this.itemsOnPage) {
                // Falls back to the display metric of the item this one refers to; items with
                // neither value log nothing.
                var impression: String? = item.metricValues?.display
                if (impression == null) {
                    impression = item.refersTo?.metricValues?.display
                }
                if (impression != null) {
                    impressions.add(impression)
                }
            }
            for (impression in impressions) {
                AdManager.logAdMetricSimple(impression, null, false, false)
            }
        }
        // Pagebox usage is reported on every showing, even when item reporting is turned off.
        if (visible && group.isPageboxUsed) {
            reportPageboxUsage()
        }
        return visible
    }

    /**
     * Report items added to this page, but only when the page is being viewed.
     */
    private fun reportPageItems(pairs: List<Pair<ItemViewHolder, FeedItem>>) {
        // The listener is read once into a local so that a null check and its use see the same
        // value.
        val localListener = this.listener
        if (localListener != null) {
            val items = ArrayList<FeedItem>(pairs.size)
            for (p in pairs) {
                var item: FeedItem = p.second
                // Sponsored storyboard items are reported as the item they refer to, when one
                // exists.
                if (item.isSponsoredStoryboard) {
                    val ref = item.refersTo
                    if (ref != null) {
                        item = ref
                    }
                }
                items.add(item)
            }
            localListener.addItemsToLayout(items, this.section, "layout")
        }

        val cpListener = this.listener
        if (cpListener != null) {

            val filteredPairs = ArrayList<Pair<ItemViewHolder, FeedItem>>()
            for (p in pairs) {
                // Only pairs whose holder is a FeedItemHolder go to addCommentItems, so message
                // and other holders are left out.
                if (p.first is FeedItemHolder) {
                    filteredPairs.add(p)
                }
            }
            val commentaryItems2 = ArrayList<FeedItem>(filteredPairs.size)
            for (p in filteredPairs) {
                commentaryItems2.add(p.second)
            }
            cpListener.addCommentItems(commentaryItems2)
        }
    }

    /**
     * Sends a pagebox_display event only when the group has a pagebox with hints; the item count
     * is taken after hidden items are filtered out.
     */
    private fun reportPageboxUsage() {
        val pagebox = this.group.pagebox
        if (pagebox != null) {
            val hints = pagebox.pageboxHints
            if (hints != null) {
                val event = UsageEvent.create(UsageEvent.EventAction.pagebox_display, UsageEvent.EventCategory.section)
                        .set(UsageEvent.CommonEventData.section_id, this.section.remoteId)
                        .set(UsageEvent.CommonEventData.display_style, hints.type)
                        .set(UsageEvent.CommonEventData.page_num, hints.pageIndex)
                        .set(UsageEvent.CommonEventData.type, pagebox.usageType)
                val items = pagebox.items
                if (items != null) {
                    event.set(UsageEvent.CommonEventData.number_items, filterHiddenItems(items).size)
                }
                event.submit()
            }
        }
    }

    override fun onPageRecycled(id: Long) {
        // For non-ad pages carrying a franchise ad with a viewed metric, logs it with the number
        // of items shown and the click count collected since startObserving.
        if (this.group.pageType != Group.PageType.AD) {
            val ad = this.group.franchiseMeta?.item?.flintAd
            val viewed = ad?.metricValues?.viewed
            if (viewed != null) {
                AdManager.logAdMetricWithValues(viewed, id, this.itemsOnPage.size, this.visibilityCounter.get(), false)
            }
        }
        // Ends the click subscription and the measurement session and destroys the native ad, then
        // creates a fresh session if the group has verification data.
        this.attachDisposable?.dispose()
        this.attachDisposable = null
        this.openMeasurementSession?.finish()
        group.franchiseMeta?.item?.flintAd?.item?.dfpNativeCustomTemplateAd?.destroy()
        updateOpenMeasurement()
    }

    // The header is drawn last, the page content right below it; the other children move down by one.
    override fun getChildDrawingOrder(childCount: Int, i: Int): Int {
        val view = getChildAt(i)
        if (view is SectionHeaderView) {
            return childCount - 1
        }
        if (view is PageContentView) {
            if (!this.group.hideHeader) {
                return childCount - 2
            }
            return childCount - 1
        }
        // Any other child maps to i - 1; this works because index 0 always holds the content view
        // added in init, never an item view.
        return i - 1
    }

    /**
     * Restores every holder hidden for the given source domain, putting each original back at the
     * list index and child index of its message view.
     */
    private fun unhideItemsBySource(sourceDomain: String) {
        val deleteList = ArrayList<ItemViewHolder>()
        for (currentItem in this.hiddenViewHolders.keys) {
            if (currentItem.item.sourceDomain == sourceDomain) {
                deleteList.add(currentItem)
            }
        }

        // Matches are collected first and removed in a second loop, so the map is not changed
        // while its keys are being iterated.
        for (item in deleteList) {
            val holder = this.hiddenViewHolders.remove(item)
            if (holder != null) {
                val position = this.itemViewHolders.indexOf(holder)
                // Inserting the original at the message holder's index and then removing the
                // message keeps every other holder at its position.
                this.itemViewHolders.add(position, item)
                this.itemViewHolders.remove(holder)

                val currentIndex = indexOfChild(holder.view)
                removeView(holder.view)
                addView(item.view, currentIndex)
            }
        }
    }

    /**
     * True only for a full-width PostItemPhone with image-right layout on an unnumbered section
     * whose page has more than one item; onMeasure and measureItemViews use it to give such views
     * a common image width.
     */
    private fun canUseCommonImageWidth(item: FeedItem?, area: SectionPageTemplate.Area, view: View?): Boolean {
        return item != null && view is PostItemPhone && area.width == 1.0f && this.items.size > 1 && !this.section.meta.numbered && view.layout == PostItemPhone.Layout.IMAGE_RIGHT

    }

    /**
     * Swaps every holder showing the given item for a message view with the given text, at the
     * same list index and child index.
     */
    private fun replaceItemWithMessage(item: FeedItem, messageId: Int) {
        val viewHolderCount = this.itemViewHolders.size
        for (i in 0 until viewHolderCount) {
            val holder = this.itemViewHolders[i]
            if (holder.item != null && holder.item == item) {
                val replacement = MessageItemViewHolder(context, this, R.layout.message_view_item)
                val textView = replacement.view.findViewById<View>(R.id.message_view_text) as FLTextIntf
                textView.setText(this.resources.getString(messageId))

                // Removing and then adding at i keeps the list size, so the index loop stays valid
                // while holders are swapped.
                this.itemViewHolders.remove(holder)
                this.itemViewHolders.add(i, replacement)

                val currentIndex = this.indexOfChild(holder.view)
                this.removeView(holder.view)
                this.addView(replacement.view, currentIndex)

                // The original holder is kept as the key so it can be restored later; the message
                // holder is only its value.
                this.hiddenViewHolders[holder] = replacement
            }
        }
    }

    /**
     * Paints brand color when inverted, otherwise the theme's light gray, and returns the flag it
     * was given.
     */
    fun applyBackgroundStyle(isInverted: Boolean): Boolean {
        this.headerBackground = isInverted

        this.showsBackground = false
        val ctx = context
        setBackgroundColor(if (isInverted) ctx.getColorCompat(R.color.brand_primary) else ctx.resolveAttrData(R.attr.lightGrayBackground))
        return isInverted
    }

    /**
     * All three header modes hide the title and turn off full bleed and the inverted background,
     * and each sets one page-kind flag that bindHeader checks in the order follow, profile,
     * masthead.
     */
    fun setPlainHeader() {
        hideTitle()
        this.isFullScreen = true
        this.isProfilePage = true
        this.alwaysHideSeperator = true
        this.fullBleed = false
        applyBackgroundStyle(false)
    }

    fun setOverlayHeader() {
        hideTitle()
        this.isFullScreen = true
        this.isMastheadPage = true
        this.alwaysHideSeperator = true
        this.fullBleed = false
        applyBackgroundStyle(false)
    }

    fun setNoHeaderMode() {
        hideTitle()
        this.isFullScreen = true
        this.isFollowPage = true
        this.fullBleed = false
        applyBackgroundStyle(false)
    }

    /**
     * Sets item padding from the area edges: tablets add a gutter only between areas, while phones
     * apply the given left and right values to each edge.
     */
    fun applyItemPadding(paddingLeft: Int, paddingRight: Int) {
        val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val holderCount = itemViewHolders.size
        val items = this.items

        // On tablets only multi-item pages change, and only for items that are image or video, or
        // for every item when the page is full bleed.
        if (FlipboardManager.instance.isTablet) {
            if (items.size > 1) {
                for (i in 0 until holderCount) {
                    // Items are read by holder index, so this assumes there are no more holders
                    // than items.
                    val item = items[i]
                    if (fullBleed || item.isImage || item.isVideo) {

                        val area = template.getAreas(isPortrait)[i]

                        val ViewHolder = itemViewHolders[i]
                        val view = ViewHolder.view

                        var viewPaddingLeft = view.paddingLeft
                        val viewPaddingTop = view.paddingTop
                        var viewPaddingRight = view.paddingRight
                        val viewPaddingBottom = view.paddingBottom

                        val resizedItemDimension = resources.getDimensionPixelSize(R.dimen.resized_gutter_size)

                        // Only inner edges get the gutter. For example, an area with x 0.5 and
                        // width 0.5 gets a left gutter, while its right edge at 1.0 is not below
                        // 0.99 and keeps its padding.
                        if (area.getX(isPortrait) > 0.0f)
                            viewPaddingLeft = resizedItemDimension
                        // The 0.99 bound leaves room for float error, so an area whose edges sum
                        // to slightly under 1.0 is still treated as touching the right side.
                        if (area.getX(isPortrait) + area.getWidth(isPortrait) < 0.99)
                            viewPaddingRight = resizedItemDimension

                        view.setPadding(viewPaddingLeft, viewPaddingTop, viewPaddingRight, viewPaddingBottom)
                    }
                }
            }

        } else {
            for (i in 0 until holderCount) {
                var viewPaddingLeft = 0
                var viewPaddingTop = 0
                var viewPaddingRight = 0
                var viewPaddingBottom = 0

                val viewHolder = itemViewHolders[i]
                val view = viewHolder.view

                val area = template.getAreas(isPortrait)[i]
                val item = items[i]

                if (FlipboardManager.instance.isTablet && (item.type == null || item.isImage)) {
                    view.setPadding(0, 0, 0, 0)
                } else if (!(area.fullBleedLandscape || area.fullBleedPortrait)) {
                    if (!item.isVideo || !FlipboardManager.instance.isTablet) {
                        if (!item.isSection && !item.isAudio) {
                            // Outer edges get paddingRight and inner edges paddingLeft, while top
                            // and bottom always use paddingLeft. For example, an area with x 0 and
                            // width 1 gets paddingRight on both sides.
                            viewPaddingLeft = if (area.getX(isPortrait) == 0.0f) paddingRight else paddingLeft
                            viewPaddingTop = paddingLeft
                            viewPaddingRight = if (area.getX(isPortrait) + area.getWidth(isPortrait) == 1.0f) paddingRight else paddingLeft
                            viewPaddingBottom = paddingLeft
                        }
                    }
                    view.setPadding(viewPaddingLeft, viewPaddingTop, viewPaddingRight, viewPaddingBottom)
                } else if (item.type == null || item.isImage) { // no padding for full bleed images
                    view.setPadding(0, 0, 0, 0)
                }
            }
            // On full-bleed pages a typed first item that is not a post loses all its padding.
            if (fullBleed && items.isNotEmpty() && items[0].type != null && !items[0].isPost) {
                itemViewHolders[0].view.setPadding(0, 0, 0, 0)
            }
            if (fullMargin) {
                // Needs at least one holder; only the first holder's top padding is kept.
                itemViewHolders[0].view.setPadding(0, itemViewHolders[0].view.paddingTop, 0, 0)
            }
        }
    }

    /**
     * Holders beyond the template's item count are dropped, with a warning when logging is on.
     */
    fun addItemViewHolder(itemViewHolder: ItemViewHolder) {
        if (this.itemViewHolders.size >= this.template.numberOfItems) {
            if (Logger.defaultLogger.isEnabled) {
                Log.w(Logger.tag, "Too many items added to page, max allowed: " + this.template.numberOfItems)
            }
            return
        }
        this.itemViewHolders.add(itemViewHolder)
        addView(itemViewHolder.view)
        // When the last holder arrives, the content view is bound to the full set (or hidden for
        // tile pages), and the header is moved to the end of the child list so it sits above the
        // items.
        if (this.itemViewHolders.size == this.template.numberOfItems) {
            if (!sectionTilePage) {
                this.pageContent.bindItems(this.template, this.items, this.itemViewHolders, this.fullBleed)
            } else {
                this.pageContent.visibility = View.GONE
            }
            headerView?.let { bringChildToFront(it) }
        }
    }

    /**
     * Starts the work for one showing: clears the click counter, counts later clicks on the top
     * item's ad, and records ad and measurement impressions.
     */
    override fun startObserving() {
        this.visibilityCounter.set(0)
        this.attachDisposable = AdManager.clickedAds.events()
                .doOnNext { subscribedAd ->
                    val topItem = group.items.firstOrNull()
                    // Compares by identity, so only the exact ad object on the first group item
                    // counts as a click.
                    if (subscribedAd === topItem?.flintAd) {
                        this.visibilityCounter.incrementAndGet()
                    }
                }
                .subscribe()

        this.group.franchiseMeta?.item?.flintAd?.let { ad ->
            if (ad.item.dfpNativeCustomTemplateAd != null) {
                AdManager.recordImpression(ad.impressionValue, AdManager.ImpressionType.IMPRESSION, ad.impression_tracking_urls, false, ad, this)
            }
        }

        openMeasurementSession?.let {
            it.recordImpression()
        }
    }

    /**
     * Every subscription made here is bound to detach, so they end when the page leaves the window
     * and are made again when it returns.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val user = FlipboardManager.instance.user

        user.filterEvents.events().bindUntilDetach(this).subscribe { message ->
            if (message is UserSession2.ItemHiddenEvent) {
                this@SectionPage.replaceItemWithMessage(message.item, message.targetId)
            } else if (message is UserSession2.SourceMutedEvent) {
                val items = this@SectionPage.group.items
                val hiddenItems = ArrayList<FeedItem>()
                for (currentItem in items) {
                    if (this@SectionPage.section.isHidden(currentItem)) {
                        hiddenItems.add(currentItem)
                    }
                }
                for (hiddenItem in hiddenItems) {
                    replaceItemWithMessage(hiddenItem, message.targetId)
                }
            }
        }

        user.feedbackEvents.events().bindUntilDetach(this).subscribe { event ->
           if (event.type == UserSession2.FeedbackReason.UNMUTED_SOURCE) {
               val publisher = event.item.sourceDomain
               if (publisher != null) {
                   this@SectionPage.unhideItemsBySource(publisher)
               }
           }
        }
        UserSession2.eventBus.events()
                .filter { it is SectionUserSession }
                .map { it as SectionUserSession }
                .bindUntilDetach(this)
                .observeOnMainThread()
                .doOnNext { followingChangedEvent ->
                    if (this@SectionPage.section.remoteId == followingChangedEvent.section.remoteId) {
                        this@SectionPage.updateToolbarFollow(this@SectionPage.headerView?.toolbar, this@SectionPage.section)
                    }
                }
                .subscribe(NoOpObserver())
        this.section.itemEventBus.events()
                .bindUntilDetach(this)
                .filter { event -> event is Section.SectionItemEvent.FetchEnded }
                .observeOnMainThread()
                .subscribe {
                    val title = this@SectionPage.headerView?.toolbar?.getTitleView()?.findViewById<TextView>(R.id.title_text)
                    // After a fetch, the title is changed only when it is visible and differs from
                    // the section title, and the follow state is refreshed as well.
                    if (title != null && title.visibility == View.VISIBLE &&
                            title.text != this@SectionPage.section.title) { title.text = this@SectionPage.section.title }
                    updateToolbarFollow(headerView?.toolbar, this@SectionPage.section)
                }
        Section.sectionEventBus.events()
                .bindUntilDetach(this)
                .filter { sectionEvent -> sectionEvent.section == this@SectionPage.section && sectionEvent is Section.SectionEvent.Changed }
                .observeOnMainThread()
                .subscribe {
                    val viewHolder = this@SectionPage.headerView
                    if (viewHolder != null) {
                        val menu = viewHolder.toolbar
                        // A Changed event for this section can alter who may report visibility, so
                        // the menu entry is shown or hidden again.
                        menu?.setMenuItemVisible(R.id.menu_visible_by_item, this@SectionPage.reportUserVisibility)
                    }
                }
    }

    /**
     * Places each item at its area's fractions of the space left after the scrubber and header,
     * offset down by the header height.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        var height = bottom - top

        if (this.scrubber != null) {
            height -= this.scrubber!!.measuredChildHeight
        }

        val headerHeight = if (this.headerView != null && this.headerView!!.visibility != View.GONE) this.headerView!!.measuredHeight else 0
        height -= headerHeight

        var i = 0
        val n = this.itemViewHolders.size
        while (i < n) {
            val view = this.itemViewHolders[i].view
            val area = this.template.getAreas(this.landscape)[i]

            val x = (area.getX(this.landscape) * width).toInt()
            // For example, with 1000 px left for items, a 100 px header and an area y of 0.5, the
            // view's top is 600; a full-bleed area at y 0 starts at 0 instead, under the header.
            val y = if (this.fullBleed && area.getY(this.landscape) == 0.0f) 0 else (area.getY(this.landscape) * height).toInt() + headerHeight

            view.layout(x, y, x + view.measuredWidth, y + view.measuredHeight)
            i++
        }
        if (this.headerView != null && this.headerView!!.visibility != View.GONE) {
            this.headerView!!.layout(0, 0, width, this.headerView!!.measuredHeight)
        }
        // The content view is placed at the top-left corner with its full measured size, covering
        // the header area as well.
        this.pageContent.layout(0, 0, this.pageContent.measuredWidth, this.pageContent.measuredHeight)
    }

    /**
     * Measures the header first, then the items from the height left after the scrubber and
     * header; the page itself always takes the full size it was given.
     */
    override fun onMeasure(wMS: Int, hMS: Int) {
        val width = View.MeasureSpec.getSize(wMS)
        val totalHeight = View.MeasureSpec.getSize(hMS)
        var height = totalHeight

        if (this.scrubber != null) {
            // The scrubber is measured only while its measured height is still 0.
            if (this.scrubber!!.measuredHeight == 0) {
                this.scrubber!!.measure(wMS, hMS)
            }
            height -= this.scrubber!!.measuredChildHeight
        }

        var headerHeight = 0
        if (this.headerView != null && this.headerView!!.visibility != View.GONE) {
            val headerWMS = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
            // The header gets the exact page width but an unspecified height, so its measured
            // height is what it needs.
            val headerHMS = View.MeasureSpec.makeMeasureSpec(totalHeight, View.MeasureSpec.UNSPECIFIED)
            this.headerView!!.measure(headerWMS, headerHMS)
            headerHeight = this.headerView!!.measuredHeight
        }
        height -= headerHeight
        // Must be set before measureItemViews, because it picks the areas used there and later in
        // onLayout.
        this.landscape = width < height
        measureItemViews(width, height, this.itemViewHolders, 0)
        var numWarmPages = 0
        var totalWidth = 0
        for (i in 0 until this.itemViewHolders.size) {
            val currentView = this.itemViewHolders[i].view
            val width2 = this.template.getAreas(this.landscape)[i]
            if (canUseCommonImageWidth(this.items[i], width2, currentView)) {
                totalWidth += (currentView as PostItemPhone).commonImageWidth
                numWarmPages++
            }
        }
        // When two or more views qualify, they are measured again with the average of their image
        // widths; for example, widths of 300 and 340 give 320.
        if (numWarmPages > 1) {
            measureItemViews(width, height, this.itemViewHolders, totalWidth / numWarmPages)
        }
        val contentWMS = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        val contentHMS = View.MeasureSpec.makeMeasureSpec(totalHeight, View.MeasureSpec.EXACTLY)
        this.pageContent.setSubViewsOrientation(this.landscape)
        this.pageContent.measure(contentWMS, contentHMS)
        setMeasuredDimension(width, totalHeight)
    }

    /**
     * A commonWidth of 0 means the first pass over every holder; any other value re-measures only
     * the holders that qualify for a common image width, after setting that width on them.
     */
    private fun measureItemViews(width: Int, height: Int, viewHolders: List<ItemViewHolder>, commonWidth: Int) {
        val isCommonWidthPass = commonWidth != 0
        for (i in viewHolders.indices) {
            val viewHolder = viewHolders[i]
            val area = this.template.getAreas(this.landscape)[i]
            val item = this.items[i]
            if (isCommonWidthPass && !canUseCommonImageWidth(item, area, viewHolder.view)) {
                continue
            }
            var hMS: Int
            val w = (area.getWidth(this.landscape) * width).toInt()
            var h = (area.getHeight(this.landscape) * height).toInt()
            // A top full-bleed area grows by the header height so it reaches under the header, and
            // its limit grows by the same amount; the holder's top inset tells it how much is
            // covered.
            if (this.fullBleed && area.getY(this.landscape) == 0.0f) {
                val headerView = this.headerView
                if (headerView != null && headerView.visibility != View.GONE) {
                    h += headerView.measuredHeight
                    hMS = headerView.measuredHeight + height
                } else {
                    hMS = height
                }
                viewHolder.setTopInset(if (headerView == null) 0 else headerView.measuredHeight)
            } else {
                hMS = height
            }
            val x = (area.getX(this.landscape) * width).toInt()
            val y = (area.getY(this.landscape) * height).toInt()
            // Sizes are clipped to the page edge. For example, with width 1000, x 600 and area
            // width 500, the view gets 400.
            val w2 = Math.min(width - x, w)
            val h2 = Math.min(hMS - y, h)

            if (viewHolder is MessageItemViewHolder) {
                val titleView = viewHolder.view.findViewById<View>(R.id.message_view_text)
                if (titleView != null) {
                    adjustTitleTextSize(titleView as TextView, h2)
                }
            }
            if (isCommonWidthPass) {
                (viewHolder as PostItemPhone).setCommonImageWidth(commonWidth)
            }
            viewHolder.view.measure(View.MeasureSpec.makeMeasureSpec(w2, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h2, View.MeasureSpec.EXACTLY))
        }
    }

    /**
     * Shrinks only the follow-page error title to the default size when two lines do not fit. For
     * example, h 100 with 10 px margins leaves 80, and a 48 px line height needs 96.
     */
    private fun adjustTitleTextSize(titleView: TextView, h: Int) {
        val layoutParams = titleView.layoutParams as ViewGroup.MarginLayoutParams
        val availableHeight = h - layoutParams.topMargin - layoutParams.bottomMargin
        val lineHeight = activity.resources.getDimensionPixelSize(R.dimen.empty_container_line_height)
        if (titleView.text == resources.getText(R.string.follow_page_list_error_title) && lineHeight * 2 > availableHeight) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.resources.getDimensionPixelSize(R.dimen.default_text_size).toFloat())
        }
    }

    /**
     * Chooses one header variant for the page and, when a toolbar variant is chosen, builds or
     * reuses a toolbar and sets its menu, title and follow state.
     */
    fun bindHeader(mastheadClickListener: View.OnClickListener,
                   listener: Toolbar.OnMenuItemClickListener?,
                   onUpClickListener: View.OnClickListener,
                   enableFollowButton: Boolean,
                   shouldShowTitle: Boolean,
                   menuItemPool: ReusablePool?,
                   sectionLinks: List<ValidSectionLink>?,
                   subnavListener: SubsectionsListener?,
                   itemClickListener: ((ValidSectionLink) -> Unit)?) {
        if (this.headerView == null) {
            return
        }
        // The starting values can still change: the masthead branch forces inversion, while a
        // franchise header removes it and hides the divider.
        var hideSeperator = alwaysHideSeperator || (!this.fullBleed && this.imagePage)
        var isInverted = this.headerBackground || this.fullBleed && !this.isFullScreen
        // When this ends true the toolbar block below runs; the follow-page, personalized
        // sub-section and magazine-cover paths set it to false and get no toolbar.
        var didSetNoHeader = true
        if (!this.magazineCoverPage) {
            if (this.isFollowPage) {
                this.headerView!!.setNoHeader(this.section, this.parentSection, this.navFrom, sectionLinks, subnavListener, itemClickListener)
                didSetNoHeader = false
            } else if (this.isProfilePage) {
                this.headerView!!.setPlainHeader(this.section)
                didSetNoHeader = true
            } else if (this.isMastheadPage) {
                this.headerView!!.setOverlayHeader(this.section)
                didSetNoHeader = true
                isInverted = true
            } else {
                // A non-blank franchise title wins over the scrim and the sub-section title.
                if (!this.group.franchiseMeta?.title.isNullOrBlank()) {
                    this.headerView!!.setFranchiseHeader(this.section, this.group.franchiseMeta)
                    isInverted = false
                    didSetNoHeader = true
                    hideSeperator = true
                } else {
                    // The scrim is added only to an inverted header on a page that does not paint
                    // its own background.
                    if (isInverted && !this.isFullScreen && this.showsBackground) {
                        this.headerView!!.setBackgroundResource(R.drawable.scrim)
                    }
                    if (sectionLinks != null && this.parentSection != null && this.parentSection!!.isPersonalized) {
                        val parentTitle = this.parentSection!!.title
                        var subSectionTitle: String? = null
                        val sectionLink = sectionLinks.firstOrNull { it.remoteId == this.section.remoteId }
                        if (sectionLink != null) {
                            subSectionTitle = sectionLink.title
                        }
                        // For example, parent "Tech" with a link titled "Phones" gives
                        // "Tech:\nPhones"; a missing link title, or one equal to the parent's,
                        // gives just "Tech".
                        var headerText: CharSequence? = if (subSectionTitle != null && subSectionTitle != parentTitle) "$parentTitle:\n$subSectionTitle" else parentTitle
                        if (this.parentSection!!.isPersonalized) {
                            headerText = if (headerText != null) TextUtils2.processText(headerText) else null
                        }
                        val ctx = context
                        val textColor = if (isInverted) ctx.getColorCompat(R.color.white) else ctx.resolveAttrData(R.attr.contrastingBackgroundAttr)
                        this.headerView!!.setHeaderText(headerText, textColor, onUpClickListener, View.OnClickListener {
                            SectionNavigator(this.activity, this.section, this.parentSection, sectionLinks, itemClickListener).show()
                        })
                        didSetNoHeader = false
                    }
                }
            }
        } else {
            didSetNoHeader = false
        }
        if (didSetNoHeader) {
            val user = FlipboardManager.instance.user
            var toolbar: FLToolbar? = null
            if (menuItemPool != null) {
                for (i in menuItemPool.items.indices) {
                    // A pooled toolbar is reused only if its inverted state matches, and it is
                    // taken out of the pool.
                    if (menuItemPool.items[i] is FLToolbar && (menuItemPool.items[i] as FLToolbar).isInvertedValue == isInverted) {
                        toolbar = menuItemPool.items.removeAt(i) as FLToolbar
                        break
                    }
                }
            }
            if (toolbar != null && toolbar.parent != null) {
                ErrorReporter.report(IllegalStateException("Somehow the toolbar already had a parent"), "Type of parent is : " + toolbar.parent::class)
            }
            // A toolbar that still has a parent is replaced by a new one. Only new toolbars get
            // the menu setup below; a reused one keeps the menu it already had.
            if (toolbar == null || toolbar.parent != null) {
                @LayoutRes val layout = if (isInverted) R.layout.section_toolbar else R.layout.section_toolbar_darkblue
                toolbar = LayoutInflater.from(context).inflate(layout, this, false) as FLToolbar
                if (listener != null) {
                    toolbar.addMenuItemClickListener(listener)
                }
                toolbar.inflateMenu(R.menu.menu_main)
                toolbar.setMenuItemVisible(R.id.menu_home, !this.firstPageInFeed)
                toolbar.setMenuItemVisible(R.id.menu_visible_public, !this.section.hasNotificationOptions())

                toolbar.setMenuItemVisible(R.id.menu_video_collapse, FlipboardManager.instance.isTvDevice)
                toolbar.setMenuItemVisible(R.id.menu_visible_by_item, this.reportUserVisibility)
                toolbar.setCustomTitleView(R.layout.hiding_action_view)
                toolbar.updateAdDebugMenu(this.section)
                val menuItemReport = R.id.menu_report_section
                // The report entry shows only for user content with a profile that is not hidden,
                // and its title is set to a follow or unfollow label for the section.
                toolbar.setMenuItemVisible(menuItemReport, this.section.isUserContent() && this.section.userProfile != null && !this.section.isHidden())
                val followSectionLabel = context.getString(if (this.section.isFollowed()) R.string.user_profile_unfollow_profile_title else R.string.user_profile_follow_with_name, this.section.title)
                toolbar.setMenuItemTitle(menuItemReport, followSectionLabel)
                toolbar.setNavigation(true, enableFollowButton, null)

                // The density entry is titled with the current density only when the follow button
                // is off and this is not the first run; otherwise it is hidden.
                if (!enableFollowButton && !FlipboardManager.instance.isFirstRun) {
                    val densityLabel = SettingsDensityActivity.getDensityLabel(this.section.layoutDensity, true)
                    val densityTitle = this.mgr.appContext.getString(R.string.layout_density_profile_title_short) + ": " + densityLabel

                    toolbar.setMenuItemTitle(R.id.menu_visible_density, densityTitle)
                } else {
                    toolbar.setMenuItemVisible(R.id.menu_visible_density, false)
                }
            }

            if (this.isMastheadPage) {
                toolbar.showCommentary(this.section, this.navFrom)
            } else {
                toolbar.hideCommentary()
            }

            // sectionCover changes only here, so menuListener reads false until a toolbar has been
            // built.
            val isFirstItemCover = this.group.items.firstOrNull()?.isSectionCover ?: false
            this.sectionCover = isFirstItemCover

            val isEditable = this.section.isSubscribable || this.isMastheadPage || this.section.isUserContent() || this.section.isPersonalized
            toolbar.setMenuItemVisibleWithAction(R.id.menu_visible_symphony, isEditable, MenuItem.SHOW_AS_ACTION_NEVER)
            val menuItemRemoveSectionFromSymphony = toolbar.menu.findItem(R.id.menu_visible_symphony)
            val actionView = menuItemRemoveSectionFromSymphony.actionView
            // The symphony entry's action view forwards clicks to menuListener, since a custom
            // action view does not raise menu clicks by itself.
            actionView?.setOnClickListener { this.menuListener.onMenuItemClick(menuItemRemoveSectionFromSymphony) }

            val addable = this.section.isAddable && this.section.isAccessibleBy(this.mgr.user)
            toolbar.addMenuItemClickListener(this.menuListener)
            // The remove-subscription entry needs a section that cannot be added and that the user
            // already subscribes to, and appears only on section-cover pages.
            val showRemoveSubscriptionOption = !addable && this.mgr.user.isSubscribed(this.section)

            toolbar.setMenuItemVisible(R.id.menu_visible_magazine, this.sectionCover && showRemoveSubscriptionOption)
            toolbar.setMenuItemVisibleWithAction(R.id.menu_visible_secondary, this.section.isUnsubscribable(user), MenuItem.SHOW_AS_ACTION_ALWAYS)
            toolbar.setMenuItemVisible(R.id.menu_visible_unfollow, this.isProfilePage && this.section.meta.profileSectionLink != null)
            val titleView = toolbar.getTitleView()
            if (titleView != null) {
                titleView.visibility = if (this.titleHidden) View.GONE else View.VISIBLE
                // With the follow button off, the title opens the masthead; the logo variant
                // follows inversion, and the text title is used when no valid logo exists.
                if (!enableFollowButton) {
                    titleView.setOnClickListener(mastheadClickListener)
                    val titleText = titleView.findViewById<View>(R.id.title_text) as FLTextIntf
                    val logo = if (isInverted) this.section.meta.mastheadLogoLight else this.section.meta.mastheadLogoDark
                    if (logo != null && logo.hasValidUrl()) {
                        val logoView: FLMediaView = titleView.findViewById(R.id.header_title_image)
                        logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                        ImageLoader.createBuilder(titleView.context)
                            .withImage(logo)
                            .into(logoView)
                        logoView.visibility = View.VISIBLE
                        titleText.setVisibility(View.GONE)
                    } else {
                        titleText.setText(this.section.title)
                        val titleTextColor = titleView.context.let { if (isInverted) it.getColorCompat(R.color.header_title_inverted) else it.resolveAttrData(R.attr.contrastingBackgroundAttr) }
                        titleText.setTextColor(titleTextColor)
                    }
                    val dropDown: ImageView = titleView.findViewById(R.id.header_drop_arrow)
                    if (this.section.isDropArrowHidden) {
                        dropDown.visibility = View.GONE
                    } else {
                        val dropDownFilterColor = if (isInverted) Color.WHITE else titleView.context.resolveAttrData(R.attr.actionbarTitle)
                        dropDown.setColorFilter(ColorUtils.getColorFilter(dropDownFilterColor))
                        // The drop arrow just forwards its tap to the title view, so both run the
                        // masthead listener.
                        dropDown.setOnClickListener { titleView.performClick() }
                    }
                }
            }
            toolbar.dividerEnabled = !hideSeperator
            // Must be set before updateToolbarFollow below, which reads it to pick the follow
            // path.
            this.remoteToolbar = shouldShowTitle && (!enableFollowButton || this.isProfilePage) && this.section.isFollowable(user) && !this.sectionCover

            updateToolbarFollow(toolbar, this.section)
            this.headerView!!.setToolbar(toolbar)
        }
    }

    /**
     * On remote-toolbar pages where the user is logged out or does not follow a personalized
     * section, hands the stored section to the toolbar's follow control and hides the personalize
     * button. Every other case hides the follow button and shows personalize only for personalized
     * sections or magazines the user does not own.
     */
    private fun updateToolbarFollow(toolbar: FLToolbar?, section: Section) {
        var section = section
        if (this.remoteToolbar) {
            if (FlipboardManager.instance.user.isLoggedOut || !section.isPersonalized || !section.isFollowing) {
                if (toolbar != null) {
                    // The user's stored copy of the section, found by remote id, is used when
                    // present, so follow state reflects the user's own data.
                    val persistedSection: Section? = FlipboardManager.instance.user.findSectionByRemoteId(section.remoteId)
                    if (persistedSection != null) {
                        section = persistedSection
                    }
                    toolbar.setFollowSection(section, this.navFrom)
                }
                toolbar?.hidePersonalizeButton()
                toolbar?.setMenuItemVisible(R.id.menu_visible_followed, false)
                return
            }
        }
        toolbar?.setFollowButtonVisibility(View.GONE)
        val persistedSection = FlipboardManager.instance.user.findSectionByRemoteId(section.remoteId)
        if (persistedSection != null) {
            section = persistedSection
        }
        if (!section.isPersonalized && (!section.isMagazine || section.isOwnedByUser)) {
            toolbar?.hidePersonalizeButton()
            toolbar?.setMenuItemVisible(R.id.menu_visible_followed, false)
        } else {
            toolbar?.setupPersonalizeButton(section)
            toolbar?.setMenuItemVisible(R.id.menu_visible_followed, section.isPersonalized)
        }
    }

    /**
     * Binds each item to the holder at the same index and reports any item without a holder; it
     * then resets padding and creates a new measurement session.
     */
    fun refreshPage() {
        for (i in items.indices) {
            val item = items[i]
            if (i < itemViewHolders.size) {
                val holder = itemViewHolders[i]
                holder.bind(parentSection, section, item)
                // Pagebox holders also get the group's pagebox after binding.
                if (holder is PageboxItemView)
                    holder.setPagebox(this.group.pagebox)
            } else {
                ErrorReporter.report(IllegalStateException("SectionPage: number of itemViewHolders mismatch with number of items"), ItemDebugger.describe(items) + "\n\nnumber of items = " + items.size + "\nnumber of itemViewHolders = " + itemViewHolders.size)
            }
        }
        if (this.imagePage || this.videoPage || this.audioPage) {
            this.applyItemPadding(resources.getDimensionPixelSize(R.dimen.visual_page_padding), resources.getDimensionPixelSize(R.dimen.visual_page_padding))
        } else {
            this.applyItemPadding(resources.getDimensionPixelSize(R.dimen.default_page_padding_left), resources.getDimensionPixelSize(R.dimen.default_page_padding_right))
        }
        updateOpenMeasurement()
    }

    /**
     * Creates a new session only when the group has verification data; otherwise the current
     * session stays.
     */
    fun updateOpenMeasurement() {
        group.openMeasurementVerification?.let {
            openMeasurementSession = OpenMeasurementSession.create(this, context, it)
        }
    }

    /**
     * Draws one debug line per template area at its holder's position, stopping when there are
     * more areas than holders.
     */
    protected open fun drawScores(canvas: Canvas, textPaint: Paint) {
        if (itemViewHolders.isEmpty()) {
            return
        }
        val totalWidth = canvas.width
        // The canvas height minus the debug offset is the height passed to Group.score for each
        // area.
        val totalHeight = canvas.height - resources.getDimensionPixelSize(R.dimen.debug_score_y_offset)
        var scoresDrawn = 0
        for (area in template.getAreas(landscape)) {
            if (scoresDrawn >= itemViewHolders.size) {
                break
            }
            val areaView = itemViewHolders[scoresDrawn].view
            val reason = StringBuilder()
            canvas.drawText("Score: ${Group.score(totalWidth, totalHeight, area, section, items[scoresDrawn], landscape, reason)} why: $reason", areaView.x + 50, areaView.y + (areaView.height / 2), textPaint)
            scoresDrawn++
        }
    }

    /**
     * Sets the flag for toolbars built later and hides the title of a toolbar that already exists.
     */
    fun hideTitle() {
        this.titleHidden = true
        var titleView: View? = null
        if (this.headerView != null && this.headerView!!.toolbar != null) {
            titleView = this.headerView!!.toolbar!!.getTitleView()
        }
        titleView?.visibility = View.GONE
        this.alwaysHideSeperator = true
    }

    /**
     * Handles only the symphony entry and returns false for other ids, so they are left to other
     * click listeners.
     */
    private val menuListener = Toolbar.OnMenuItemClickListener { item ->
        var processed = false
        when (item.itemId) {
            R.id.menu_visible_symphony -> {
                val nav = SectionNavigation(this.activity, this@SectionPage.section, if (this@SectionPage.sectionCover) "magazine_header" else "layout_nav_bar")
                SectionDispatcher.showItemDetail(nav, DetailItems.SectionEntry(this@SectionPage.section))
                processed = true
            }
        }
        processed
    }
}
