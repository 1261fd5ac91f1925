/*
 * Calls Group.score directly for a 1000 by 1600 page with a section and an item, and compares the
 * scores that two areas, or two item types, receive. The final StringBuilder collects the reasons
 * behind a score.
 */
package flipboard.gui.section

import flipboard.model.FeedItem
import flipboard.model.Image
import flipboard.model.SectionPageTemplate
import flipboard.service.Section
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupTest {

    @Test
    fun anItemWithAnImageScoresHigherInTheBigArea() {
        val section = Section("flipboard/topic%2Ftech", "topic", "Tech", "flipboard", null, false)
        val item = FeedItem("post").apply { image = Image().apply { largeURL = "https://img.example/a.jpg" } }
        // Areas are given as fractions of the page: big spans the full width and the top 0.6 of
        // the height; small takes half the width of the remaining 0.4.
        val big = SectionPageTemplate.Area(0f, 0f, 1f, 0.6f)
        val small = SectionPageTemplate.Area(0f, 0.6f, 0.5f, 0.4f)
        val reason = StringBuilder()
        assertTrue(Group.score(1000, 1600, big, section, item, false, reason) > Group.score(1000, 1600, small, section, item, false, StringBuilder()))
        assertTrue(reason.contains("image"))
    }

    @Test
    fun aStatusScoresLowerThanAPostInPartOfThePageWidth() {
        val section = Section("flipboard/topic%2Ftech", "topic", "Tech", "flipboard", null, false)
        val half = SectionPageTemplate.Area(0.5f, 0.5f, 0.5f, 0.5f)
        assertTrue(Group.score(1000, 1600, half, section, FeedItem("status"), false, StringBuilder()) <
            Group.score(1000, 1600, half, section, FeedItem("post"), false, StringBuilder()))
    }
}
