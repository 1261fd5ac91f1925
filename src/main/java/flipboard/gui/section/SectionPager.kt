package flipboard.gui.section

import ads.paginateFeedItems
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.util.DisplayUtils
import app.util.observeOnMainThread
import flipboard.activities.BaseActivity
import flipboard.app.flipping.FlippingContainer
import flipboard.flip.FlipView
import flipboard.gui.board.BoardDialogs
import flipboard.gui.board.BoardLayouts
import flipboard.gui.section.item.AdItemView
import flipboard.gui.section.item.HeroItemView
import flipboard.gui.section.item.ItemViewHolder
import flipboard.gui.section.item.PostItemPhone
import flipboard.gui.section.item.StatusItemComposeView
import flipboard.gui.section.item.toItemViewHolder
import flipboard.io.SectionFollowManager
import flipboard.model.FeedItem
import flipboard.model.SectionPageTemplate
import flipboard.model.toValidItem
import flipboard.service.AdManager
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionFeedUpdater
import flipboard.service.ServiceDialogs
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.disposables.Disposable
import java.util.IdentityHashMap
import res.R
import rx.NoOpObserver

/**
 * A section's items on pages that flip ([flipView]), the section screen's layout while the new
 * feed layout is off: the items, after [paginateFeedItems] with the groups made so far, are grouped
 * into [Group]s, each laid out by the page template that suits its items best ([Group.score]) and
 * shown as a [SectionPage]; a [NoContentSectionView] stands in while the section loads and when it
 * has no items. A static section (not loaded from the server) is laid out at once. Landing on the
 * last page loads the next items; the ad manager hears of each landing and places its ads on pages
 * of their own. A feed answered with the relogin action asks the user to log in to its service again.
 * The pages' toolbar menus run their items' actions here ([menuListener]).
 */
class SectionPager(
    private val activity: BaseActivity,
    private val section: Section,
    private val navFrom: String,
    private val viewState: SectionViewState,
) {
    val flipView = FlipView(activity)
    private val groups = ArrayList<Group>()
    private val pages = IdentityHashMap<Group, SectionPage>()

    /** The items a page's toolbar menu shows (SectionPage takes the remove-from-home item itself). */
    private val menuListener = Toolbar.OnMenuItemClickListener { item ->
        when (item.itemId) {
            R.id.menu_home -> flipView.flipTo(0, true)
            R.id.menu_visible_density -> BoardLayouts.open(activity, section, navFrom)
            R.id.menu_visible_secondary, R.id.menu_visible_unfollow -> unfollowSection(activity, section)
            R.id.menu_report_section -> if (section.isFollowed()) unfollowSection(activity, section) else SectionFollowManager.follow(section).subscribe(NoOpObserver())
            R.id.menu_visible_magazine -> FlipboardManager.instance.user.findMagazine(section.feedMetadata.magazineTarget)?.let {
                BoardDialogs.showMagazineMenu(activity, section, it, UsageEvent.MethodEventData.overflow_menu, navFrom)
            }
            else -> return@OnMenuItemClickListener false
        }
        true
    }
    private var noContent = noContentPage()
    /** How many of the section's items are on pages (or were left out of them). */
    private var paginated = 0
    private var shownPage: SectionPage? = null
    /** The page in view when the section started loading again, shown again once it has loaded. */
    private var reloadedPage = 0
    private var showings = 0L
    private val adManager = AdManager.create(section.remoteId, { Point(flipView.width, flipView.height) }) { placeNextAd() }
    private val loading: Disposable

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = groups.size.coerceAtLeast(1)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(FlippingContainer(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val page = pageAt(position)
            (holder.itemView as ViewGroup).removeAllViews()
            (page.parent as? ViewGroup)?.removeView(page)
            (holder.itemView as ViewGroup).addView(page)
        }
    }

    init {
        flipView.setAdapter(adapter)
        flipView.addOnFlipStateChangedListener { if (it == FlipView.FlipState.IDLE) landed() }
        loading = section.eventBus.events().observeOnMainThread().subscribe { event ->
            when (event) {
                is Section.SectionEvent.Started -> if (!event.isLoadMore) {
                    reloadedPage = flipView.getCurrentPageIndex()
                    groups.clear()
                    pages.clear()
                    paginated = 0
                    noContent = noContentPage()
                    adapter.notifyDataSetChanged()
                }
                is Section.SectionEvent.Done, is Section.SectionEvent.Failed -> addPages()
                is Section.SectionEvent.Changed -> bindHeader(noContent)
                is Section.SectionEvent.Message -> ServiceDialogs.promptRelogin(activity, section.service, section.remoteId, event.message, viewState.compactMode)
                else -> Unit
            }
        }
        if (section.isStatic) addPages() else SectionFeedUpdater.refreshSection(section, false, true)
    }

    private fun noContentPage() = NoContentSectionView(activity, section, null, navFrom).also { bindHeader(it) }

    private fun pageAt(index: Int): SectionPage {
        val group = groups.getOrNull(index) ?: return noContent
        return pages.getOrPut(group) {
            SectionPage(activity, group, section, null, viewState, navFrom).apply {
                firstPageInFeed = index == 0
                if (index == 0 && section.isTopic) {
                    setNoHeaderMode()
                }
                group.items.forEach { addItemViewHolder(itemView(it)) }
                refreshPage()
                bindHeader(this)
            }
        }
    }

    private fun bindHeader(page: SectionPage) {
        page.bindHeader(View.OnClickListener { SectionNavigator(activity, section).show() }, menuListener, View.OnClickListener { activity.finish() },
            false, true, null, null, null, null)
    }

    /** The view that shows [item] on a page: an ad's card, a storyboard's hero, a status card, else a post. */
    private fun itemView(item: FeedItem): ItemViewHolder = when {
        item.adHolder != null -> AdItemView(activity, item.dfpUnifiedNativeAd != null).toItemViewHolder()
        item.isType("list") -> HeroItemView(activity).toItemViewHolder()
        item.isStatus -> StatusItemComposeView(activity)
        else -> PostItemPhone(activity).apply {
            setOnClickListener { v -> item.toValidItem()?.let { openItem(it, section, activity = activity, opened_from_seneca = false, itemView = v, navFrom = navFrom) } }
        }
    }

    /** Groups the section's items not yet on pages into pages. */
    private fun addPages() {
        val first = groups.size
        var items = section.items.drop(paginated).asSequence().paginateFeedItems(groups).toList()
        paginated = section.items.size
        while (items.isNotEmpty()) {
            val template = SectionPageTemplate.pageTemplates.filter { it.numberOfItems <= items.size }.maxBy { template ->
                template.getAreas(false).zip(items).sumOf { (area, item) ->
                    Group.score(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight(), area, section, item, false, StringBuilder())
                }
            }
            groups += Group(section, template, items.take(template.numberOfItems), Group.State.LOADED)
            items = items.drop(template.numberOfItems)
        }
        paginator.debug("%s: %s pages", section.remoteId, groups.size)
        when {
            groups.isEmpty() -> noContent.clearLoadingState()
            first == 0 -> {
                adManager.reinit(0, 0, 0, null, groups)
                adapter.notifyDataSetChanged()
                if (reloadedPage < groups.size) flipView.flipTo(reloadedPage, false)
                flipView.post { landed() }
            }
            else -> adapter.notifyItemRangeInserted(first, groups.size - first)
        }
    }

    /** The page in view is shown, the ad manager hears of it, and the last page loads more items. */
    private fun landed() {
        val index = flipView.getCurrentPageIndex()
        val group = groups.getOrNull(index) ?: return
        val page = pageAt(index)
        if (page !== shownPage) {
            shownPage?.let {
                it.setPageVisible(false)
                it.onPageRecycled(showings++)
            }
            shownPage = page
            page.setPageVisible(true)
            page.startObserving()
        }
        adManager.onPageLanded(index, group.items.firstOrNull()?.adHolder?.ad, group.items.size, activity, null, groups, null)
        placeNextAd()
        if (index == groups.size - 1 && !section.isEndOfFeed) {
            SectionFeedUpdater.refreshSection(section, true, true)
        }
    }

    /** Puts the ad ready to be placed on a page of its own at its page, if it is brand-safe next to the page before. */
    private fun placeNextAd() {
        val ad = adManager.getNextAdToPlace(flipView.getCurrentPageIndex(), null, groups) ?: return
        val item = ad.ad.item ?: return
        item.adHolder = ad
        val index = ad.ad.page.coerceIn(0, groups.size)
        val before = groups.getOrNull(index - 1)?.items.orEmpty()
        if ((before + item).asSequence().paginateFeedItems(ArrayList()).none { it === item }) {
            adManager.replaceUnsafeAd(ad, index, groups)
            return
        }
        if (ad.brandSafetyKeys != null) {
            adManager.placePendingAd(ad)
            adManager.setAdsPaused(false)
        }
        groups.add(index, Group(section, SectionPageTemplate.empty, item, Group.State.LOADED).apply { pageType = Group.PageType.AD })
        adapter.notifyItemInserted(index)
    }

    fun onDestroy() {
        loading.dispose()
        adManager.discardPendingAd()
    }
}
