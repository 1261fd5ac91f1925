package flipboard.gui.section

import flipboard.model.FeedSectionLink
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FriendsAdapterTest {

    @Test
    fun aLoadingRowFollowsThePeopleWhileMoreCanBeLoaded() {
        val fragment = FindFriendsFragment()
        fragment.items.add(FeedSectionLink())
        val adapter = FriendsAdapter(fragment, "find_friends")
        assertEquals(2, adapter.itemCount)
        fragment.hasMore = false
        assertEquals(1, adapter.itemCount)
    }
}
