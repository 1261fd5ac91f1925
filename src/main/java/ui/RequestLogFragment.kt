/*
 * Lists the request log as plain text rows. The list view is created empty and is refilled each
 * time the fragment resumes, so coming back to it shows requests made meanwhile.
 */
package ui

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import flipboard.activities.BaseFragment
import flipboard.io.RequestLogManager

/** The app's recent network requests, newest first: time, status, method and URL. */
class RequestLogFragment : BaseFragment() {
    private lateinit var listView: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        listView = ListView(requireContext())
        return listView
    }

    override fun onResume() {
        super.onResume()
        val rows = RequestLogManager.recentRequests().map { entry ->
            "${DateFormat.format("HH:mm:ss", entry.time)}  ${entry.code}  ${entry.method} ${entry.url} (${entry.durationMillis} ms)"
        }
        // Setting a new adapter replaces the previous rows rather than adding to them.
        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, rows)
    }
}
