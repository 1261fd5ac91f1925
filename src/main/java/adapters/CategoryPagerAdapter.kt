/*
 * Builds the two first-launch pages as a RecyclerView adapter, choosing each page by its position:
 * the cover with sign-in and a secondary button, then the category grid with Continue. All wiring
 * happens when a page's view is created, with click handling left to the listeners the caller
 * passes in. The Continue state is kept both as a flag and on the live button, so
 * setContinueEnabled works before or after that page exists.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.BaseActivity
import flipboard.app.R
import flipboard.model.ConfigFirstLaunch
import flipboard.service.FlipboardManager

/**
 * The pages of the first launch: the cover (page 0, with sign-in) and the category selector
 * (page 1): a tile for each section offered, and Continue. A tile carries its section as its tag;
 * selected sections start selected.
 */
class CategoryPagerAdapter(
    private val activity: BaseActivity,
    private val config: ConfigFirstLaunch,
    private val onSignUpClicked: View.OnClickListener,
    private val onContinueClicked: View.OnClickListener,
    private val onTileClicked: View.OnClickListener,
    private val onSecondaryClicked: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class PageHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Remembered so a category page created after setContinueEnabled still starts in the requested
     * state.
     */
    private var continueEnabled = false
    /**
     * Null until the category page is created; after that, it holds the button of the last
     * category page made.
     */
    private var continueButton: Button? = null

    /** Enables Continue on the category page, now and when the page is bound later. */
    fun setContinueEnabled(enabled: Boolean) {
        continueEnabled = enabled
        continueButton?.isEnabled = enabled
    }

    override fun getItemCount(): Int = PAGE_COUNT

    /**
     * Each position has its own view type, so the cover view is never reused for the category
     * page; type 0 is the cover and any other value builds the category page.
     */
    override fun getItemViewType(position: Int): Int = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        return if (viewType == PAGE_COVER) {
            val page = inflater.inflate(R.layout.first_launch_cover_page, parent, false)
            page.findViewById<View>(R.id.first_launch_cover_sign_in).setOnClickListener(onSignUpClicked)
            page.findViewById<View>(R.id.first_launch_cover_secondary).setOnClickListener(onSecondaryClicked)
            PageHolder(page)
        } else {
            val page = inflater.inflate(R.layout.first_launch_category_page, parent, false)
            val grid = page.findViewById<GridLayout>(R.id.first_launch_category_grid)
            val selected = FlipboardManager.instance.selectedSections
            // A null section list gives a grid with no tiles.
            for (section in config.SectionsToChooseFrom.orEmpty()) {
                val tile = inflater.inflate(R.layout.first_launch_category_tile, grid, false)
                tile.tag = section
                tile.findViewById<TextView>(R.id.tileTitle).text = section.title
                // Starts selected when selectedSections contains an equal section.
                tile.isSelected = selected.contains(section)
                tile.setOnClickListener(onTileClicked)
                grid.addView(tile)
            }
            val button = page.findViewById<Button>(R.id.first_launch_continue)
            button.setOnClickListener(onContinueClicked)
            button.isEnabled = continueEnabled
            continueButton = button
            PageHolder(page)
        }
    }

    /**
     * Left empty because onCreateViewHolder already fills each page and the two pages never
     * change.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }

    private companion object {
        const val PAGE_COVER = 0
        const val PAGE_COUNT = 2
    }
}
