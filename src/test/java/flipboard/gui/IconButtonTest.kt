package flipboard.gui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IconButtonTest {
    @Test
    fun loadingShowsTheMessageAndPutsTheButtonBack() {
        val button = IconButton(RuntimeEnvironment.getApplication())
        button.text = "Create"
        button.showLoading("Saving")
        button.showLoading("Still saving")
        assertEquals("Still saving", button.text.toString())
        assertFalse(button.isEnabled)
        button.hideLoading()
        assertEquals("Create", button.text.toString())
        assertTrue(button.isEnabled)
    }
}
