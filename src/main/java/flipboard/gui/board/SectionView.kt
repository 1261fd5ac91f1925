package flipboard.gui.board

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.SectionFeedViewModel
import flipboard.gui.section.SectionViewState
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.service.SectionFeedUpdater
import flipboard.util.Logger
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * One section shown as a page of the home carousel. The page is created, made active or
 * inactive as the user moves through the carousel, and destroyed; its subscriptions live in
 * [disposables] and end with it.
 */
abstract class SectionView(
    val section: Section,
    val model: SectionFeedViewModel,
    val navFrom: String
) {
    abstract val layoutManager: RecyclerView.LayoutManager
    abstract val rootView: View
    abstract val recyclerView: RecyclerView
    abstract val sectionView: SectionViewState

    protected val disposables = CompositeDisposable()

    /**
     * The row after the feed's rows as they stand: when an ad is placed, the web view ads placed
     * beyond it are dropped.
     */
    val adContainer: Int
        get() = recyclerView.adapter?.itemCount ?: 0

    /** True while this page is the one the user sees. */
    var isActive = false
        private set

    /** The feed items the user has seen on this page. */
    abstract fun getFeedItems(): List<FeedItem>

    open fun onCreate(savedInstanceState: Bundle?) {}

    /**
     * The page became the shown one ([active] true) or stopped being it; [recovering] is set when
     * the state comes back after the screen was recreated.
     */
    open fun onStateChanged(active: Boolean, recovering: Boolean) {
        val wasActive = isActive
        isActive = active
        if (active && !wasActive) {
            onActivated()
        }
    }

    /** Called each time the page becomes the shown one. */
    open fun onActivated() {}

    /** Sends the usage this page collected so far. */
    open fun flushUsage() {}

    open fun onDestroy() {
        disposables.clear()
    }

    /**
     * Asks for fresh items of [section] (more items with [loadMore]). Returns whether a refresh
     * was started; a static section never refreshes.
     */
    protected fun refreshFeed(section: Section, loadMore: Boolean, userInitiated: Boolean): Boolean {
        if (section.isStatic) {
            return false
        }
        SectionFeedUpdater.refreshSection(section, loadMore, userInitiated)
        return true
    }

    /** Reloads this page's section from the start. */
    protected fun reload(userInitiated: Boolean) {
        refreshFeed(section, false, userInitiated)
    }

    protected fun reportError(throwable: Throwable, message: String?) {
        if (message != null) {
            log.error("%s (%s): %s", message, section.remoteId, throwable.message)
        }
        log.error(throwable)
    }

    private companion object {
        val log = Logger.create("section_view")
    }
}
