/*
 * Hosts a ViewPager2 whose pages are the feeds of the user's sections, each page a
 * SectionLayoutView that is built on its first bind and cached by position. Page changes go
 * through activate, which hides the previously active page and flushes its usage before marking
 * the new page shown. onResume and onPause repeat this for the current page, and onDestroy
 * destroys every cached page. The launch args decide, on first creation only, whether search or
 * the topic picker opens on top.
 */
package flipboard.gui.board

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.feed.items.SectionLayoutView
import com.flipboard.branch.BranchSdk
import flipboard.activities.BaseActivity
import flipboard.activities.SectionFeedViewModel
import flipboard.activities.TopicPickerActivity
import flipboard.gui.search.SearchPhoneActivity
import flipboard.service.FlipboardManager
import flipboard.service.Section
import java.io.Serializable

/**
 * The phone home: the user's sections as a carousel of feeds, one page a section, in the order of
 * the user's list. A search link opens search over it, the topic-picker link the topic picker.
 */
class HomeCarouselActivity : BaseActivity() {

    /** State of the carousel's feeds; the attribution SDK it reads. */
    class HomeViewModel(branch: BranchSdk) : SectionFeedViewModel(branch, FlipboardManager.instance)

    /** How the carousel opens: with the topic picker over its first page, or with a tab such as search in front. */
    sealed class Args : Serializable {
        /**
         * Opens the topic picker over the carousel.
         */
        class Default : Args()
        /**
         * Opens search, handing it searchMode (possibly null) as its tab extra.
         */
        class Tab(val searchMode: String?) : Args()
    }

    private lateinit var viewModel: HomeViewModel
    private lateinit var pager: ViewPager2
    /**
     * Pages are keyed by adapter position and never removed before onDestroy, so every page once
     * built stays alive.
     */
    private val pages = HashMap<Int, SectionLayoutView>()
    /**
     * A copy of the user's section list taken in onCreate; later changes to the user's list do not
     * change the page count.
     */
    private var sections: List<Section> = emptyList()
    /**
     * -1 means no page has been activated yet; a lookup with it finds nothing.
     */
    private var activePage = -1

    override fun getScreenName(): String = "home_carousel"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, app.di.AppComponents.viewModelFactory(this))[HomeViewModel::class.java]
        // Falls back to "home" when the launching intent gave no origin.
        viewModel.navFrom = intent.getStringExtra(EXTRA_NAV_FROM) ?: "home"
        sections = appManager.user.sections.toList()
        pager = ViewPager2(this)
        pager.adapter = PageAdapter()
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = activate(position)
        })
        // The rows' share sheet shows over the screen.
        isBottomSheetEnabled = true
        setContentView(pager)
        // Only on a fresh start, so a recreated activity does not open search or the topic picker
        // again; an intent without args opens neither.
        if (savedInstanceState == null) {
            (intent.getSerializableExtra(EXTRA_ARGS) as? Args.Tab)?.let { tab ->
                startActivity(Intent(this, SearchPhoneActivity::class.java).putExtra(EXTRA_TAB, tab.searchMode))
            }
            if (intent.getSerializableExtra(EXTRA_ARGS) is Args.Default) {
                startActivity(Intent(this, TopicPickerActivity::class.java))
            }
        }
    }

    /** Tells the pages which one is shown now. */
    private fun activate(position: Int) {
        // A repeated selection of the active page does nothing, so the page is not hidden and
        // shown again.
        if (position == activePage) return
        pages[activePage]?.let {
            // The old page is told it is hidden, and its usage is flushed before the new page
            // becomes active.
            it.onStateChanged(false, false)
            it.flushUsage()
        }
        activePage = position
        pages[position]?.onStateChanged(true, false)
    }

    override fun onResume() {
        super.onResume()
        viewModel.setVisible(true)
        // Shows the current page again; before any page is active, activePage is -1 and nothing
        // happens.
        pages[activePage]?.onStateChanged(true, false)
    }

    override fun onPause() {
        // The page is hidden and its usage flushed before the view model is marked invisible.
        pages[activePage]?.let {
            it.onStateChanged(false, false)
            it.flushUsage()
        }
        viewModel.setVisible(false)
        super.onPause()
    }

    override fun onDestroy() {
        // Every page ever built is destroyed here, including pages that are not shown now.
        pages.values.forEach { it.onDestroy() }
        pages.clear()
        super.onDestroy()
    }

    private class PageHolder(val container: FrameLayout) : RecyclerView.ViewHolder(container)

    /** A page is a section's feed, built the first time the page is shown and kept after. */
    private inner class PageAdapter : RecyclerView.Adapter<PageHolder>() {
        override fun getItemCount(): Int = sections.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
            val container = FrameLayout(parent.context)
            container.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return PageHolder(container)
        }

        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            // The section's feed is built only once per position: it is registered with the view
            // model and created with no saved state.
            val page = pages.getOrPut(position) {
                val section = sections[position]
                SectionLayoutView(this@HomeCarouselActivity, viewModel, section, viewModel.navFrom, true, false).also {
                    viewModel.addSection(section, it.sectionView)
                    it.onCreate(null)
                }
            }
            holder.container.removeAllViews()
            (page.rootView.parent as? ViewGroup)?.removeView(page.rootView)
            // A view can have only one parent, so the page is taken out of any earlier holder
            // before it is added to this one.
            holder.container.addView(page.rootView)
            // When the bound page is the current one it is activated, unless that position is
            // already the active page.
            if (position == pager.currentItem) activate(position)
        }
    }

    companion object {
        private const val EXTRA_NAV_FROM = "flipboard_nav_from"
        private const val EXTRA_ARGS = "extra_home_args"
        private const val EXTRA_TAB = "tab"

        /**
         * Without args, the carousel opens neither search nor the topic picker.
         */
        @JvmStatic
        fun createIntent(context: Context, navFrom: String?): Intent =
            Intent(context, HomeCarouselActivity::class.java).putExtra(EXTRA_NAV_FROM, navFrom)

        @JvmStatic
        fun createIntentWithType(context: Context, navFrom: String?, args: Args): Intent =
            Intent(context, HomeCarouselActivity::class.java)
                .putExtra(EXTRA_NAV_FROM, navFrom)
                .putExtra(EXTRA_ARGS, args)
    }
}
