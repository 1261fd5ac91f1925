package account

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.os.bundleOf
import flipboard.activities.AccountLoginActivity
import flipboard.activities.BaseFragment
import flipboard.activities.LogOutActivity
import flipboard.activities.ServiceListActivity
import flipboard.app.R
import flipboard.service.ConfigServiceRegistry
import flipboard.service.FlipboardManager
import flipboard.service.ServiceDialogs

/**
 * The user's accounts: the app's own account (sign in or sign out) and every service the app can
 * link, each shown as connected or not. A tap signs in to or connects the account, or shows the
 * lists of a connected service that has them.
 */
class AccountsFragment : BaseFragment() {

    /** One row: its text and what a tap does. */
    private class Row(val text: String, val onTap: () -> Unit) {
        override fun toString() = text
    }

    private lateinit var listView: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        listView = ListView(requireContext())
        listView.setOnItemClickListener { parent, _, position, _ -> (parent.getItemAtPosition(position) as Row).onTap() }
        return listView
    }

    override fun onResume() {
        super.onResume()
        // Rebuilt on every resume, so a login or logout made from a row shows on return.
        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, buildRows())
    }

    private fun buildRows(): List<Row> {
        val user = FlipboardManager.instance.user
        val rows = ArrayList<Row>()
        if (arguments?.getBoolean(ARG_SERVICES_ONLY) != true) {
            rows += if (user.isLoggedIn()) {
                Row(getString(R.string.sign_out)) { startActivity(Intent(requireContext(), LogOutActivity::class.java)) }
            } else {
                Row(getString(R.string.sign_in)) {
                    baseActivity?.let { activity -> AccountLoginActivity.startLogin(activity, "accounts") { } }
                }
            }
        }
        for (service in ConfigServiceRegistry.ids.values) {
            if (service.id == "flipboard") continue
            val connected = user.getAccount(service.id) != null
            val text = getString(if (connected) R.string.accounts_connected_format else R.string.accounts_connect_format, service.displayName())
            rows += Row(text) {
                if (connected && service.subsectionMethodName != null) {
                    // A connected service with lists shows them.
                    startActivity(
                        Intent(requireContext(), ServiceListActivity::class.java)
                            .putExtra("key_account_id", service.id)
                            .putExtra("key_title", service.displayName())
                    )
                } else {
                    baseActivity?.let { activity -> ServiceDialogs.launchServiceLogin(activity, service.id, "accounts") }
                }
            }
        }
        return rows
    }

    companion object {
        private const val ARG_SERVICES_ONLY = "arg_services_only"

        /** @param servicesOnly lists only the linkable services, without the app's own account */
        @JvmStatic
        fun newInstance(servicesOnly: Boolean): AccountsFragment =
            AccountsFragment().apply { arguments = bundleOf(ARG_SERVICES_ONLY to servicesOnly) }
    }
}
