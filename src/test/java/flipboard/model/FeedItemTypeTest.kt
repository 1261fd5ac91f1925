package flipboard.model

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FeedItemTypeTest {

    @Test
    fun typePredicatesFollowTheItemsType() {
        assertTrue(FeedItem("post").isPost)
        assertTrue(FeedItem("status").isStatus)
        assertTrue(FeedItem("video").isVideo)
        assertTrue(FeedItem("section").isSection)
        // The entry that ends a section in a streamed feed.
        assertTrue(FeedItem("metadata").isMetadata)
        assertFalse(FeedItem("post").isVideo)
        assertFalse(FeedItem().isPost)
    }
}
