package flipboard.gui.section

import flipboard.service.Section
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SectionViewStateTest {

    @Test
    fun enterEventWaitsUntilSentOnce() {
        val state = SectionViewState(true, false, null, null, null, null)
        assertTrue(state.hasPendingEnterEvent())
        state.submitEnterEvent(Section("flipboard/topic%2Ftech", "topic", "Tech", "flipboard", null, false), "layout")
        assertFalse(state.hasPendingEnterEvent())
    }
}
