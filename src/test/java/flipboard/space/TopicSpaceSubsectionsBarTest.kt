/*
 * Builds a TopicSpaceSubsectionsBar directly in the app theme and gives it two links, with the
 * first one marked as current. It checks which text view is selected before and after a tap on the
 * second one, and records, in one list, the order in which the listener and the callback hear of
 * it.
 */
package flipboard.space

import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.flipboard.data.models.ValidSectionLink
import flipboard.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TopicSpaceSubsectionsBarTest {

    @Test
    fun theShownSubsectionIsSelectedAndATapMovesTheSelectionAndTellsBoth() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val bar = TopicSpaceSubsectionsBar(context, null)
        val links = listOf(ValidSectionLink("topic/cars", "Cars"), ValidSectionLink("topic/electric", "Electric"))
        val told = mutableListOf<String>()
        val listener = object : SubsectionsListener {
            override fun onSubsectionSelected(link: ValidSectionLink) {
                told += "listener:" + link.remoteId
            }
        }

        bar.setSubsectionLinks(links, "topic/cars", listener) { told += "callback:" + it.remoteId }
        // The test expects the bar's first child to be a row that holds one text view per link, in
        // the order the links were given.
        val row = bar.getChildAt(0) as LinearLayout
        val cars = row.getChildAt(0) as TextView
        val electric = row.getChildAt(1) as TextView
        assertTrue(cars.isSelected)
        assertFalse(electric.isSelected)

        electric.performClick()

        assertFalse(cars.isSelected)
        assertTrue(electric.isSelected)
        // The listener must be told before the callback, each of them once, and only about the
        // link that was tapped.
        assertEquals(listOf("listener:topic/electric", "callback:topic/electric"), told)
    }
}
