/*
 * Hosts the tablet home in one of two layouts, picked by the mode that createIntent puts in the
 * intent. In explore mode, onCreate places a DiscoverFragment in a frame and returns early, so
 * grid stays null and onResume leaves it alone. Otherwise onCreate builds an auto-fitting grid,
 * and onResume fills it with the user's current sections, each wrapped in a Tile.
 */
package flipboard.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.GridView
import discover.DiscoverFragment
import flipboard.activities.BaseActivity
import flipboard.activities.SectionActivity
import flipboard.app.R
import flipboard.service.Section

/**
 * The tablet home: the user's sections as tiles (a tap opens one), or the sections to explore.
 */
class TabletTocActivity : BaseActivity() {

    /** Which page the home opens on. */
    enum class Mode { OPEN_TILES_PAGE, OPEN_EXPLORE }

    /**
     * ArrayAdapter shows each tile through toString, so a section without a title shows its remote
     * id.
     */
    private class Tile(val section: Section) {
        override fun toString(): String = section.title ?: section.remoteId
    }

    private var grid: GridView? = null

    override fun getScreenName(): String = "toc"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mode = intent.getSerializableExtra(EXTRA_MODE) as? Mode ?: Mode.OPEN_TILES_PAGE
        if (mode == Mode.OPEN_EXPLORE) {
            setContentView(FrameLayout(this).apply { id = R.id.FRAGMENT_CONTAINER })
            // After a recreation the fragment manager restores the fragment itself, so adding it
            // again would stack a second copy.
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction().replace(R.id.FRAGMENT_CONTAINER, DiscoverFragment()).commit()
            }
            return
        }
        val tiles = GridView(this)
        tiles.numColumns = GridView.AUTO_FIT
        // The column width is 200 dp converted to pixels: at a density of 2.0 that is 400 px, and
        // the grid fits as many columns as the width allows.
        tiles.columnWidth = (200 * resources.displayMetrics.density).toInt()
        tiles.setOnItemClickListener { parent, _, position, _ ->
            val section = (parent.getItemAtPosition(position) as Tile).section
            startActivity(SectionActivity.newIntent(this, section.remoteId, "toc", null, null, null, false, null))
        }
        grid = tiles
        setContentView(tiles)
    }

    override fun onResume() {
        super.onResume()
        // Rebuilt on every return, so sections followed elsewhere show up.
        grid?.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, appManager.user.sections.map(::Tile))
    }

    companion object {
        private const val EXTRA_MODE = "extra_toc_mode"

        @JvmStatic
        fun createIntent(context: Context, mode: Mode): Intent =
            Intent(context, TabletTocActivity::class.java).putExtra(EXTRA_MODE, mode)
    }
}
