/*
 * Shows the magazines of a profile section's owner in a two-column grid, and a tap on a tile opens
 * that magazine. newInstance stores the section id and nav-from value as arguments. onCreateView
 * sets up the grid and calls loadMagazines, which works out the owner id, asks the server for that
 * owner's magazines, and on the main thread replaces the shared list and refreshes the adapter.
 * onDestroyView disposes of the pending request, so a late result no longer reaches the list.
 */
package flipboard.gui.section

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.BaseFragment
import flipboard.gui.FLMediaView
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageLoader
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The magazines of the owner of a section (a profile), in a grid; a tap opens the magazine.
 */
class MagazineGridFragment : BaseFragment() {

    /**
     * The adapter reads this list, and only the subscriber on the main thread writes it.
     */
    private val magazines = ArrayList<Magazine>()
    /**
     * Held so that onDestroyView can cancel a load that is still running.
     */
    private var request: Disposable? = null

    private val adapter = object : RecyclerView.Adapter<TileHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileHolder {
            val context = parent.context
            val imageView = FLMediaView(context)
            val titleView = TextView(context).apply {
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
            }
            val tile = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // The image height is the screen width divided by COLUMNS, so a 1080 px wide
                // screen gives 540 px tall images.
                val size = context.resources.displayMetrics.widthPixels / COLUMNS
                addView(imageView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size))
                addView(titleView)
            }
            return TileHolder(tile, imageView, titleView)
        }

        override fun onBindViewHolder(holder: TileHolder, position: Int) {
            val magazine = magazines[position]
            holder.titleView.text = magazine.title
            ImageLoader.createBuilder(holder.itemView.context).withImage(magazine.image).into(holder.imageView)
            holder.itemView.setOnClickListener {
                // A magazine without a remote id can't be launched, so a tap on its tile does
                // nothing.
                val remoteId = magazine.remoteid ?: return@setOnClickListener
                // When the arguments carry no nav-from value, "profile" is used.
                SectionLauncher.createFromSectionDetails(remoteId, magazine.title, magazine.description, magazine.service, magazine.image?.largestAvailableUrl)
                    .launch(it.context, arguments?.getString(ARG_NAV_FROM) ?: "profile")
            }
        }

        override fun getItemCount(): Int = magazines.size
    }

    private class TileHolder(tile: View, val imageView: FLMediaView, val titleView: TextView) : RecyclerView.ViewHolder(tile)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context)
        list.layoutManager = GridLayoutManager(inflater.context, COLUMNS)
        list.adapter = adapter
        loadMagazines()
        return list
    }

    private fun loadMagazines() {
        val sectionId = arguments?.getString(ARG_SECTION_ID) ?: return
        val manager = FlipboardManager.instance
        val section = manager.user.findSectionByRemoteId(sectionId)
        // The user's own profile is not among their sections: its id names the owner.
        val ownerId = section?.ownerId ?: section?.userId ?: sectionId.substringAfter(Section.userSectionId(""), manager.user.uid)
        // The request runs on the io scheduler, and its result is delivered on the main thread
        // before it touches the list or the adapter.
        request = manager.flapClient.client.getMagazines(ownerId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                magazines.clear()
                // A response with no magazines leaves the grid empty. A failed request reaches the
                // empty error handler and leaves the grid unchanged.
                result.magazines?.let { magazines.addAll(it) }
                adapter.notifyDataSetChanged()
            }, { })
    }

    override fun onDestroyView() {
        request?.dispose()
        request = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_SECTION_ID = "extra_section_id"
        private const val ARG_NAV_FROM = "nav_from"
        private const val COLUMNS = 2

        @JvmStatic
        fun newInstance(sectionId: String?, navFrom: String?): MagazineGridFragment {
            return MagazineGridFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_SECTION_ID, sectionId)
                    putString(ARG_NAV_FROM, navFrom)
                }
            }
        }
    }
}
