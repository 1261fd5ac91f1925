/*
 * Shows a user-comm sequence as full-screen pages with an action button. `start` packs all
 * arguments into intent extras, and the private getters read them back with defaults. `onCreate`
 * then chooses the layout: one page uses the plain sheet, several use a `ViewPager2` fed by
 * `PagesAdapter`, and none finishes. The back press, the close button and the action button all
 * report to `CommentsLauncher` under the same comm id.
 */
package flipboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import flipboard.gui.IconButton
import flipboard.model.UserCommsPage
import flipboard.util.ImageLoader
import ads.CommentsLauncher
import ads.ViewUtils
import res.Layouts
import res.ResIds
import app.util.isNightMode
import java.io.Serializable

/**
 * This activity is used to display UserComms pages.
 * It assumes all the pages have the same action button title.
 */
class EduFullScreenActivity : BaseActivity() {

    companion object {
        /**
         * A null or empty page list returns without launching anything. Each list is cast to
         * `Serializable`, which throws `ClassCastException` if the runtime list class is not
         * serializable.
         */
        fun start(context: Context,
                  userCommId: String,
                  pages: List<UserCommsPage>?,
                  defaultDrawableResId: List<Int>,
                  primaryActionDisplay: String,
                  showCloseButton: Boolean) {
            if (pages.isNullOrEmpty()) {
                return
            }
            context.startActivity(Intent(context, EduFullScreenActivity::class.java).apply {
                putExtra(fullScreenImageDrawableId, defaultDrawableResId as Serializable)
                putExtra(eduFullScreenActionButtonTitle, primaryActionDisplay)
                putExtra(eduUserCommId, userCommId)
                putExtra(eduFullScreenPages, pages as Serializable)
                putExtra(fullScreenShowClose, showCloseButton)
            })
        }

        /**
         * These keys link `start` to the getters below, so both sides must use the same constants.
         */
        private const val eduFullScreenPages = "intentExtraKeyEduFullScreenPages"
        private const val fullScreenShowClose = "intentExtraKeyEduFullScreenShowCloseButton"
        private const val fullScreenImageDrawableId = "intentExtraKeyEduFullScreenImageDrawableId"
        private const val eduFullScreenActionButtonTitle = "intentExtraKeyEduFullScreenActionButtonTitle"
        private const val eduUserCommId = "intentExtraKeyEduUserCommId"
    }

    private fun getActionButtonTitle(intent: Intent): String = intent.getStringExtra(eduFullScreenActionButtonTitle) ?: ""

    private fun getPages(intent: Intent): List<UserCommsPage> = intent.getSerializableExtra(eduFullScreenPages) as? List<UserCommsPage> ?: emptyList()

    private fun getShowCloseButton(intent: Intent): Boolean = intent.getBooleanExtra(fullScreenShowClose, false)

    private fun getUserCommId(intent: Intent): String = intent.getStringExtra(eduUserCommId) ?: ""

    /**
     * With no extra, the fallback is a one-item list holding a transparent system drawable, so
     * `first()` in `showSinglePage` has an element.
     */
    private fun getDefaultImageResIds(intent: Intent): List<Int> = intent.getSerializableExtra(fullScreenImageDrawableId) as? List<Int> ?: listOf(android.R.drawable.screen_background_light_transparent)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null intent or a missing pages extra gives an empty list, which reaches the `finish()`
        // branch.
        val pages = intent?.let(::getPages) ?: emptyList()

        when {
            pages.size == 1 -> showSinglePage(intent)
            pages.size > 1 -> showMultiplePages(intent)
            else -> finish()
        }

        // A back press records the comm as dismissed, just like the close button.
        addBackPressedListener { trackDismissal(this) }
    }

    private fun trackDismissal(activity: EduFullScreenActivity): Boolean {
        CommentsLauncher.markDismissed(getUserCommId(activity.intent))
        return false
    }

    /**
     * The comm id is part of the name (id "abc" gives "edu_full_screen_abc"), and this name is
     * passed to `handleAction`.
     */
    override fun getScreenName(): String = "edu_full_screen_${getUserCommId(intent)}"

    private fun showSinglePage(intent: Intent) {
        setContentView(Layouts.edu_full_screen_sheet)
        val page = getPages(intent).firstOrNull()
        // Flag 0 parses the title and text HTML in legacy mode; a null field leaves the view
        // empty.
        findViewById<TextView>(ResIds.edu_full_screen_sheet_title).text = page?.title?.let { HtmlCompat.fromHtml(it, 0) }
        findViewById<TextView>(ResIds.edu_full_screen_sheet_description).text = page?.text?.let { HtmlCompat.fromHtml(it, 0) }
        findViewById<IconButton>(ResIds.edu_full_screen_sheet_action_primary).apply {
            text = getActionButtonTitle(intent)
            setOnClickListener { onPrimaryActionClick(this@EduFullScreenActivity, intent, it) }
        }

        // The dark-theme image is used in night mode. A missing or blank URL falls back to the
        // first default resource id, and an empty default list passed to `start` makes `first()`
        // throw.
        val imageUrl = if (isNightMode()) page?.darkImage?.mediumURL else page?.image?.mediumURL
        findViewById<ImageView>(ResIds.edu_full_screen_sheet_image).let {
            if (imageUrl.isNullOrBlank()) {
                it.setImageResource(getDefaultImageResIds(intent).first())
            } else {
                ImageLoader.createBuilder(this).load(imageUrl).into(it)
            }
        }


        findViewById<ImageButton>(ResIds.edu_full_screen_close_button).let {
            if (getShowCloseButton(intent)) {
                it.visibility = View.VISIBLE
                it.setOnClickListener { v -> onCloseButtonClick(this@EduFullScreenActivity, intent, v) }
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * This only hands the action to `CommentsLauncher` and does not finish the activity.
     */
    private fun onPrimaryActionClick(activity: EduFullScreenActivity, intent: Intent, view: View) {
        CommentsLauncher.handleAction(getUserCommId(intent), activity, activity.getScreenName())
    }

    private fun onCloseButtonClick(activity: EduFullScreenActivity, intent: Intent, view: View) {
        CommentsLauncher.markDismissed(getUserCommId(intent))
        activity.finish()
    }

    /**
     * Binds one full-screen sheet per page. Every setting is fixed when the adapter is built, and
     * `onCloseClicked` is the activity's `finish()`.
     */
    private class PagesAdapter(
        private val eduId: String,
        private val actionText: String,
        private val defaultImageResIds: List<Int>,
        private val isDark: Boolean,
        private val showCloseButton: Boolean,
        private val pages: List<UserCommsPage>,
        private val onCloseClicked: () -> Unit
    ) : RecyclerView.Adapter<PagesAdapter.PageViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view = layoutInflater.inflate(Layouts.edu_full_screen_sheet, parent, false)
            return PageViewHolder(eduId, actionText, defaultImageResIds, showCloseButton, onCloseClicked, view)
        }

        override fun getItemCount(): Int = pages.size

        override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
            // Only the last page shows the action button: with 3 pages, positions 0 and 1 hide it
            // and position 2 shows it.
            holder.bind(page = pages[position],
                        position = position,
                        isDark = isDark,
                        showAction = position == pages.size - 1)
        }

        /**
         * Views are looked up once per holder. Because `ViewPager2` reuses holders, `bind` sets
         * every view in both branches so no state carries over from an earlier page.
         */
        class PageViewHolder(
            private val eduId: String,
            private val actionText: String,
            private val defaultImageResIds: List<Int>,
            private val showCloseButton: Boolean,
            private val onCloseClicked: () -> Unit,
            itemView: View
        ) : RecyclerView.ViewHolder(itemView) {
            private val titleView = itemView.findViewById<TextView>(ResIds.edu_full_screen_sheet_title)
            private val descriptionView = itemView.findViewById<TextView>(ResIds.edu_full_screen_sheet_description)
            private val imageView = itemView.findViewById<ImageView>(ResIds.edu_full_screen_sheet_image)
            private val actionButton = itemView.findViewById<IconButton>(ResIds.edu_full_screen_sheet_action_primary)
            private val closeButton = itemView.findViewById<ImageButton>(ResIds.edu_full_screen_close_button)

            fun bind(page: UserCommsPage, position: Int, isDark: Boolean, showAction: Boolean) {
                titleView.text = page.title?.let { HtmlCompat.fromHtml(it, 0) }
                descriptionView.text = page.text?.let { HtmlCompat.fromHtml(it, 0) }

                // This check uses `isNullOrEmpty`, unlike the single-page path, so a blank URL
                // here is passed on to `ImageLoader`.
                val imageUrl = if (isDark) page.darkImage?.mediumURL else page.image?.mediumURL
                if (imageUrl.isNullOrEmpty()) {
                    // Default images match pages by position. A position past the end of the list
                    // clears the image.
                    defaultImageResIds.getOrNull(position)?.let(imageView::setImageResource)
                        ?: imageView.setImageDrawable(null)
                } else {
                    ImageLoader.createBuilder(itemView.context)
                        .load(imageUrl)
                        .into(imageView)
                }
                if (showAction) {
                    actionButton.text = actionText
                    actionButton.setOnClickListener(::onActionClick)
                    actionButton.visibility = View.VISIBLE
                } else {
                    // `INVISIBLE` keeps the button's space, so the layout does not shift between
                    // pages that show the action and pages that don't.
                    actionButton.visibility = View.INVISIBLE
                }
                if (showCloseButton) {
                    closeButton.setOnClickListener(::onCloseClick)
                    closeButton.visibility = View.VISIBLE
                } else {
                    closeButton.visibility = View.GONE
                }
            }

            private fun onActionClick(view: View) {
                // The activity is found from the item view's context, so the same screen name
                // reaches `handleAction` as in the single-page path.
                CommentsLauncher.handleAction(eduId, ViewUtils.getActivity(itemView), ViewUtils.getActivity(itemView).getScreenName())
            }

            private fun onCloseClick(view: View) {
                CommentsLauncher.markDismissed(eduId)
                onCloseClicked()
            }
        }
    }

    /**
     * Tabs get no text or icon, so the tab layout serves only as a page-position indicator.
     */
    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        // Do nothing
    }

    private fun showMultiplePages(intent: Intent) {
        interceptEnabled = false
        setContentView(Layouts.edu_multipage)

        val pager = findViewById<ViewPager2>(ResIds.edu_multipage_viewpager)
        val tabLayout = findViewById<TabLayout>(ResIds.edu_multipage_tablayout)
        // The adapter reads the same extras as the single-page path; its close callback finishes
        // this activity.
        pager.adapter = PagesAdapter(
            eduId = getUserCommId(intent),
            actionText = getActionButtonTitle(intent),
            defaultImageResIds = getDefaultImageResIds(intent),
            isDark = isNightMode(),
            showCloseButton = getShowCloseButton(intent),
            pages = getPages(intent)
        ) { finish() }

        // `attach()` creates one tab per adapter item and keeps the selected tab in step with
        // swipes.
        TabLayoutMediator(tabLayout, pager) { tab, pos ->
            configureTab(tab, pos)
        }.attach()
    }
}
