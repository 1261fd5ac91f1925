/*
 * Shows one page of a linked service's sub-sections in a ListView built in code, and opens the one
 * the user taps. onCreateView builds the list and calls load, which finds the service named by the
 * fragment's arguments and asks the flap client for the page named by the page key. The answer is
 * handled on the main thread: a relogin action prompts the user and sets reloginAsked so that
 * onResume fetches again, and any other answer becomes the list's adapter through show.
 */
package aj

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.os.bundleOf
import flipboard.activities.BaseFragment
import flipboard.gui.section.SectionLauncher
import flipboard.model.FeedSectionLink
import flipboard.model.SectionListResult
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.ServiceDialogs

/**
 * The sub-sections (lists, folders...) of one of the user's linked services, a page at a time;
 * a tap opens one.
 */
class ServiceListFragment : BaseFragment() {
    private lateinit var listView: ListView
    /**
     * Set only when the relogin prompt is shown and cleared in onResume, so the lists are fetched
     * one more time after the user comes back, not on every resume.
     */
    private var reloginAsked = false

    private class LinkItem(val link: FeedSectionLink) {
        /**
         * ArrayAdapter shows each row by its toString: the title, else the remote id, else an
         * empty string when both are null.
         */
        override fun toString(): String = link.title ?: link.remoteid ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        listView = ListView(requireContext())
        listView.setOnItemClickListener { parent, _, position, _ ->
            val item = parent.getItemAtPosition(position) as LinkItem
            // The adapter that show sets holds only LinkItems, so the cast above holds for every
            // row.
            SectionLauncher.createFromFeedLink(item.link).open(requireContext(), "service_list")
        }
        // The title argument, when given, replaces the activity's title; without it the title is
        // left as it was.
        arguments?.getString(ARG_TITLE)?.let { requireActivity().title = it }
        load()
        return listView
    }

    override fun onResume() {
        super.onResume()
        // Back from a relogin that the lists' answer asked for: they are loaded again.
        if (reloginAsked) {
            reloginAsked = false
            load()
        }
    }

    private fun load() {
        val manager = FlipboardManager.instance
        // With no account id argument, or no configured service of that id, nothing is fetched and
        // the list stays empty.
        val service = manager.getConfigServiceById(arguments?.getString(ARG_ACCOUNT_ID)) ?: return
        manager.flap.fetchLists(manager.user, service, arguments?.getString(ARG_PAGE_KEY), object : FlapClient.SectionListCallback {
            override fun onSuccess(result: SectionListResult) {
                // The answer is handled on the main thread because it changes the list and can
                // open a dialog.
                manager.postToMain(Runnable {
                    // An expired sign-in answers the relogin action: the user is asked to log in again, as on a section.
                    if (result.action == "relogin") baseActivity?.let {
                        reloginAsked = true
                        ServiceDialogs.promptRelogin(it, service.id, null, result.errormessage, false)
                    } else show(result)
                })
            }

            override fun onError(message: String) {
                // A failed fetch is only logged, and the list keeps what it showed before.
                manager.log.warning("lists of %s: %s", service.id, message)
            }
        })
    }

    private fun show(result: SectionListResult) {
        // The answer can arrive after the fragment is detached, and requireContext would throw
        // then, so the answer is dropped.
        if (!isAdded) return
        // A null item list shows an empty list.
        val items = result.items.orEmpty().map(::LinkItem)
        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, items)
    }

    companion object {
        private const val ARG_ACCOUNT_ID = "key_account_id"
        private const val ARG_PAGE_KEY = "key_pagekey"
        private const val ARG_TITLE = "key_title"
        private const val ARG_SECTION_LIST_ITEM = "key_section_list_item"

        @JvmStatic
        fun newInstance(accountId: String?, pageKey: String?, title: String?, sectionListItem: String?): ServiceListFragment =
            ServiceListFragment().apply {
                arguments = bundleOf(
                    ARG_ACCOUNT_ID to accountId,
                    ARG_PAGE_KEY to pageKey,
                    ARG_TITLE to title,
                    ARG_SECTION_LIST_ITEM to sectionListItem
                )
            }
    }
}
