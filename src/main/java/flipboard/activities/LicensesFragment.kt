/*
 * Shows the raw licenses resource as one padded TextView inside a ScrollView, both built in code.
 */
package flipboard.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import flipboard.app.R

/** The licenses of the open source software the app is built with. */
class LicensesFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val text = TextView(requireContext())
        // Converts 16 dp to pixels; at a density of 2.0 this gives 32 px on each side.
        val padding = (16 * resources.displayMetrics.density).toInt()
        text.setPadding(padding, padding, padding, padding)
        // use closes the resource stream once the whole text is read, even if reading throws.
        text.text = resources.openRawResource(R.raw.licenses).bufferedReader().use { it.readText() }
        return ScrollView(requireContext()).apply { addView(text) }
    }

    companion object {
        @JvmStatic
        fun newInstance(): LicensesFragment = LicensesFragment()
    }
}
