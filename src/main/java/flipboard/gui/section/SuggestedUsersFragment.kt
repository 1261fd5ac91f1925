package flipboard.gui.section

import android.os.Bundle
import flipboard.service.FlapClient

/**
 * The people suggested for a user to follow: a [FindFriendsFragment] on the suggested-follows
 * list.
 */
object SuggestedUsersFragment {
    @JvmStatic
    fun newInstance(userId: String?, navFrom: String?): FindFriendsFragment {
        return FindFriendsFragment().apply {
            arguments = Bundle().apply {
                putString("uid", userId)
                putString("listType", FlapClient.FollowListEndpoint.SUGGESTED_FOLLOWERS.name)
                putString("nav_from", navFrom)
            }
        }
    }
}
