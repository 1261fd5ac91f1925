/*
 * Lists the TV sections as rows of a plain ListView, followed by one row that opens the location
 * picker. The links are fetched from TvLocationState on each onResume, and each fetch replaces the
 * previous subscription. The user's saved local section is moved to the top. A tap opens the
 * section through SectionLauncher, or starts FlipboardLocalTvActivity for the picker row.
 */
package flipboard.activities

import ads.TvLocationState
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.flipboard.data.models.ValidSectionLink
import flipboard.app.R
import flipboard.gui.section.SectionLauncher
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The TV home: the TV sections, the user's local one first, and the choice of the local
 * location. A tap opens a section.
 */
class FlipboardTvActivity : BaseActivity() {
    private var request: Disposable? = null
    private lateinit var listView: ListView

    /**
     * ArrayAdapter labels each row with toString(), so text is what the user sees. A null link
     * marks the location-picker row.
     */
    private class Row(val text: String, val link: ValidSectionLink?) {
        override fun toString() = text
    }

    override fun getScreenName(): String = "tv_home"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.tv_home_title)
        listView = ListView(this)
        listView.setOnItemClickListener { parent, _, position, _ ->
            val link = (parent.getItemAtPosition(position) as Row).link
            if (link == null) {
                startActivity(Intent(this, FlipboardLocalTvActivity::class.java))
            } else {
                SectionLauncher.createFromValidLink(link).open(this, "tv_home")
            }
        }
        setContentView(listView)
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every return, so a new local location comes first.
        request?.dispose()
        request = TvLocationState.getSectionLinksObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ links ->
                val local = TvLocationState.findLocalLocationIndex()
                // The local link moves to the front and the others keep their order. With four
                // links and a local index of 2, the order becomes 2, 0, 1, 3. A negative index
                // leaves the list as it came.
                val ordered = if (local >= 0) listOf(links[local]) + links.filterIndexed { i, _ -> i != local } else links
                // The picker row always comes after every section row, and it shares its title
                // with the picker screen.
                val rows = ordered.map { Row(it.title ?: it.remoteId, it) } + Row(getString(R.string.local_tv_title), null)
                listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
            }, { appManager.log.warning("TV sections: %s", it.message) })
    }

    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }

    companion object {
        /** Opens the TV home, over any screen of the app above it. */
        @JvmStatic
        fun launchHome(context: Context) {
            // NEW_TASK lets a context that is not an activity start the screen. CLEAR_TOP closes
            // the screens above an existing TV home instead of stacking another copy.
            context.startActivity(
                Intent(context, FlipboardTvActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        }
    }
}
