/*
 * Builds a single-choice ListView in code and fills it from TvLocationState's section links on the
 * main thread. A tap stores the position and finishes with RESULT_OK. The subscription is kept in
 * request and disposed in onDestroy.
 */
package flipboard.activities

import ads.TvLocationState
import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import flipboard.app.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

/** Picks the local TV location from the server's list; the pick is kept for the next visits. */
class FlipboardLocalTvActivity : BaseActivity() {
    private var request: Disposable? = null

    override fun getScreenName(): String = "local_tv"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.local_tv_title)
        val listView = ListView(this)
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        listView.setOnItemClickListener { _, _, position, _ ->
            TvLocationState.setSelectedIndex(position)
            // The position is written twice: once as the current selection and once as the saved
            // local location.
            TvLocationState.saveLocalLocation(position)
            setResult(Activity.RESULT_OK)
            finish()
        }
        setContentView(listView)
        request = TvLocationState.getSectionLinksObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ links ->
                listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, links.map { it.title ?: it.remoteId })
                val saved = TvLocationState.findLocalLocationIndex()
                // The saved local location wins. A negative index means none, so the current
                // selection is used instead. For example, saved -1 and selected 2 checks the third
                // row; when both are negative nothing is checked.
                val selected = if (saved >= 0) saved else TvLocationState.getSelectedIndex()
                if (selected >= 0) listView.setItemChecked(selected, true)
            }, { appManager.log.warning("local TV locations: %s", it.message) })
    }

    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }
}
