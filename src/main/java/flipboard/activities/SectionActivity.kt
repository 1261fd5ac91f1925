/*
 * Looks up the section named by the intent's "sid" extra, registering an extra section when the
 * user does not follow it, then builds one of two views. With VariantFlags.isNgl off it shows a
 * SectionPager's flip view; with it on it shows a SectionLayoutView whose lifecycle is forwarded
 * from this activity. Both paths register their view state with the SectionFeedViewModel, whose
 * visible flag follows onResume and onPause.
 */
package flipboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.feed.items.SectionLayoutView
import app.variant.VariantFlags
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import flipboard.gui.section.SectionPager
import flipboard.gui.section.SectionViewState
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * One section's feed, on its own screen: a list with the new feed layout on, else pages that flip.
 */
class SectionActivity : InjectingSectionActivity(), GeneratedComponentManagerHolder {

    /**
     * Builds the activity's component lazily from the app's component factory; the two holder
     * methods below hand it out for injection.
     */
    private val componentManager = GeneratedComponentManager { app.di.AppComponents.activityComponent(this) }
    private var section: Section? = null
    private var layoutView: SectionLayoutView? = null
    /**
     * Only one of layoutView and pager is set, depending on VariantFlags.isNgl; the lifecycle
     * methods reach both through null checks.
     */
    private var pager: SectionPager? = null

    override fun componentManager(): GeneratedComponentManager<*> = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun getScreenName(): String = "section"

    override fun getReportSection(): Section? = section

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sectionId = intent.getStringExtra(EXTRA_SECTION_ID)
        // Without a section id there is nothing to show, so the activity closes before building
        // any view.
        if (sectionId == null) {
            finish()
            return
        }
        val user = FlipboardManager.instance.user
        // A section the user does not follow is kept as an extra one, so later lookups find it.
        val shown = user.findSectionByRemoteId(sectionId)
            ?: Section(sectionId, null, null, "flipboard", null, false).also { user.addExtraSection(it) }
        section = shown
        val navFrom = intent.getStringExtra(EXTRA_NAV_FROM) ?: "section"
        // The provider returns the same cached view model on each call for this activity, so
        // onResume and onPause reach the one set up here; its first addSection call names the
        // screen.
        val viewModel = ViewModelProvider(this, app.di.AppComponents.viewModelFactory(this))[SectionFeedViewModel::class.java]
        viewModel.navFrom = navFrom
        // Flip pages path: the pager's flip view becomes the content and is handed to the base
        // activity as its flip view; the return skips the layout path.
        if (!VariantFlags.isNgl) {
            // The filter extra is cast with as?, so a missing or differently typed value gives
            // null instead of a crash.
            val state = SectionViewState(true, false, null, null, null, intent.getSerializableExtra(EXTRA_FILTER) as? UsageEvent.Filter)
            viewModel.addSection(shown, state)
            val pages = SectionPager(this, shown, navFrom, state)
            pager = pages
            setFlipView(pages.flipView)
            setContentView(pages.flipView)
            return
        }
        val view = SectionLayoutView(
            this, viewModel, shown, navFrom, false, false,
            initialUsageEventFilter = intent.getSerializableExtra(EXTRA_FILTER) as? UsageEvent.Filter
        )
        viewModel.addSection(shown, view.sectionView)
        layoutView = view
        // The rows' share sheet shows over the screen.
        isBottomSheetEnabled = true
        setContentView(view.rootView)
        // Forwards savedInstanceState to the layout view once it is the content view; the pager
        // path has no such call.
        view.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // On the pager path layoutView is null, so only the view model's visible flag changes,
        // which isEnabled then reports.
        layoutView?.onStateChanged(true, false)
        ViewModelProvider(this, app.di.AppComponents.viewModelFactory(this))[SectionFeedViewModel::class.java].setVisible(true)
    }

    override fun onPause() {
        layoutView?.let {
            it.onStateChanged(false, false)
            // Usage is flushed on every pause, before the view model is marked hidden.
            it.flushUsage()
        }
        ViewModelProvider(this, app.di.AppComponents.viewModelFactory(this))[SectionFeedViewModel::class.java].setVisible(false)
        super.onPause()
    }

    override fun onDestroy() {
        pager?.onDestroy()
        layoutView?.onDestroy()
        layoutView = null
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_SECTION_ID = "sid"
        private const val EXTRA_NAV_FROM = "flipboard_nav_from"
        private const val EXTRA_RECT_WIDTH = "extra_rect_width"
        private const val EXTRA_RECT_HEIGHT = "extra_rect_height"
        private const val EXTRA_IMAGE = "extra_image"
        private const val EXTRA_SELECTED_IMAGE_ICON = "extra_selected_image_icon"
        private const val EXTRA_FILTER = "flipboard_filter"

        /**
         * The screen of the section [sectionId]. The size and image of the tile it was opened
         * from travel with it.
         */
        @JvmStatic
        fun newIntent(
            context: Context,
            sectionId: String,
            navFrom: String?,
            rectWidth: String?,
            rectHeight: String?,
            image: String?,
            selectedImageIcon: Boolean,
            filter: UsageEvent.Filter?
        ): Intent = Intent(context, SectionActivity::class.java)
            .putExtra(EXTRA_SECTION_ID, sectionId)
            .putExtra(EXTRA_NAV_FROM, navFrom)
            .putExtra(EXTRA_RECT_WIDTH, rectWidth)
            .putExtra(EXTRA_RECT_HEIGHT, rectHeight)
            .putExtra(EXTRA_IMAGE, image)
            .putExtra(EXTRA_SELECTED_IMAGE_ICON, selectedImageIcon)
            .putExtra(EXTRA_FILTER, filter)
    }
}
