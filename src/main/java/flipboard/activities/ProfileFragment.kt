/*
 * Shows a ProfileBoardView as the fragment's whole view. onStart enters it with the navigation
 * source from the arguments, or "profile" by default, and onStop releases it, so the board is
 * active only while the fragment is started.
 */
package flipboard.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import flipboard.gui.board.ProfileBoardView

/** The user's profile, shown by a [ProfileBoardView]; it loads when the fragment starts. */
class ProfileFragment : BaseFragment() {
    private var board: ProfileBoardView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = ProfileBoardView(requireContext())
        board = view
        return view
    }

    override fun onStart() {
        super.onStart()
        board?.onEnter(null, arguments?.getString("flipboard_nav_from") ?: "profile")
    }

    override fun onStop() {
        board?.onRelease()
        super.onStop()
    }

    override fun onDestroyView() {
        // Dropped with the view so the fragment keeps no stale board; the next onCreateView
        // supplies a new one.
        board = null
        super.onDestroyView()
    }
}
