/*
 * Fetches a magazine's contributors from the flap API on the IO scheduler and lists their names on
 * the main thread. The section id comes from the arguments that newInstance sets. The request is
 * kept in request and disposed with the view.
 */
package flipboard.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.os.bundleOf
import app.util.subscribeOnIo
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

/** The contributors of a magazine, as the server lists them. */
class MagazineContributorsFragment : BaseFragment() {
    private var request: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val listView = ListView(requireContext())
        // Without a section id, an empty list is returned and no request is made.
        val sectionId = arguments?.getString(ARG_SECTION_ID) ?: return listView
        request = FlipboardManager.instance.flapClient.api.getMagazineContributors(sectionId)
            .subscribeOnIo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val names = response.items.orEmpty().mapNotNull { it.authorDisplayName ?: it.authorUsername }
                listView.adapter = ArrayAdapter(listView.context, android.R.layout.simple_list_item_1, names)
            }, { FlipboardManager.instance.log.warning("contributors of %s: %s", sectionId, it.message) })
        return listView
    }

    override fun onDestroyView() {
        // Disposing here stops a late response from setting an adapter on a torn-down list.
        request?.dispose()
        super.onDestroyView()
    }

    companion object {
        private const val ARG_SECTION_ID = "arg_section_id"

        @JvmStatic
        fun newInstance(sectionId: String?): MagazineContributorsFragment =
            MagazineContributorsFragment().apply { arguments = bundleOf(ARG_SECTION_ID to sectionId) }
    }
}
