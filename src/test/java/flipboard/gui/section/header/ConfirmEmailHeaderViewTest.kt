/*
 * Checks that a static dismiss on the confirm-email header hides a header already on screen and
 * keeps headers built afterwards hidden; the test builds a plain themed activity, attaches one
 * header, dismisses and drains the main looper.
 */
package flipboard.gui.section.header

import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import android.app.Activity
import flipboard.app.R

@RunWith(RobolectricTestRunner::class)
class ConfirmEmailHeaderViewTest {

    @Test
    fun dismissHidesTheShownHeaderAndTheOnesAfter() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        val root = FrameLayout(activity)
        activity.setContentView(root)
        val shown = ConfirmEmailHeaderView(activity)
        root.addView(shown)
        assertEquals(View.VISIBLE, shown.visibility)

        ConfirmEmailHeaderView.dismiss()
        // Idling the main looper runs any work queued on it before the visibility checks below.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.GONE, shown.visibility)
        // A header built only after the dismiss starts out gone.
        assertEquals(View.GONE, ConfirmEmailHeaderView(activity).visibility)
    }
}
