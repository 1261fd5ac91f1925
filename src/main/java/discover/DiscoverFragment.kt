/*
 * Lists content-guide sections in a plain ListView and opens the tapped one. onCreateView builds
 * the list, starts the guide fetch and fills an ArrayAdapter on the main thread when the guide
 * arrives. onDestroyView disposes the fetch, so a late answer does not touch a destroyed view.
 */
package discover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import flipboard.activities.BaseFragment
import flipboard.gui.section.SectionLauncher
import flipboard.model.ContentDrawerListItemSection
import flipboard.service.ContentGuideManager
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

/** Sections to discover, from the content guide; a tap opens one. */
class DiscoverFragment : BaseFragment() {
    /**
     * The guide fetch of the current view; null until onCreateView first runs.
     */
    private var request: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val listView = ListView(requireContext())
        // The adapter holds only SectionItem rows, so the cast holds for any tapped position.
        listView.setOnItemClickListener { parent, _, position, _ ->
            val item = parent.getItemAtPosition(position) as SectionItem
            SectionLauncher.createFromDrawerItem(item.section).open(requireContext(), "discover")
        }
        // A failed fetch is only logged and leaves the list empty.
        request = ContentGuideManager.fetchContentGuide()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ guide ->
                val sections = guide.get()?.sections.orEmpty().map(::SectionItem)
                // A null guide or null sections list gives an empty adapter rather than an error.
                listView.adapter = ArrayAdapter(listView.context, android.R.layout.simple_list_item_1, sections)
            }, { FlipboardManager.instance.log.warning("content guide: %s", it.message) })
        return listView
    }

    override fun onDestroyView() {
        request?.dispose()
        super.onDestroyView()
    }

    private class SectionItem(val section: ContentDrawerListItemSection) {
        /**
         * simple_list_item_1 shows this text: the title, else the remote id, else an empty row.
         */
        override fun toString(): String = section.title ?: section.remoteid ?: ""
    }
}
