package flipboard.service

import flipboard.activities.SectionActivity
import flipboard.activities.TopicPickerActivity
import flipboard.app.AppUnderTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** App links, taken by the URL router, open the screens they name. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DeepLinksTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `a web link opens the section it names`() {
        val app = AppUnderTest.start(mapOf("uid" to "1001", "first_launch_done" to true)).also { app = it }

        val web = app.open(app.linkIntent("https://newsreader.example/@ada/kitchen-notes"))
        assertEquals(SectionActivity::class.java, web.javaClass)
        assertTrue(web.intent.getStringExtra("sid")!!.startsWith("resolve/flipboard/url/"))
    }

    @Test
    fun `the topic picker, the user's magazines and a section without a title in its link show their content`() {
        val app = AppUnderTest.start(mapOf("uid" to "1001", "first_launch_done" to true, "pref_key_ngl_enabled" to true)).also { app = it }

        val picker = app.open(app.linkIntent("flipboard://showtopicpicker"))
        assertEquals(TopicPickerActivity::class.java, picker.javaClass)
        app.settleUntil { "Travel" in AppUnderTest.describe(picker) }
        assertTrue(AppUnderTest.describe(picker).toString(), AppUnderTest.describe(picker).containsAll(listOf("Science", "Travel", "Food")))

        val grid = app.open(app.linkIntent("flipboard://showhomefeed"))
        assertEquals(10, grid.intent.getIntExtra("generic_fragment_type", 0))
        app.settleUntil { "Kitchen Notes" in AppUnderTest.describe(grid) }
        assertTrue(AppUnderTest.describe(grid).toString(), AppUnderTest.describe(grid).containsAll(listOf("Kitchen Notes", "Reading List")))

        val section = app.open(app.linkIntent("flipboard://showsection/auth%2Fflipboard%2Fmagazine%2Fm-eve-1"))
        app.settleUntil { "Night Sky" in AppUnderTest.describe(section) }
        assertTrue(AppUnderTest.describe(section).toString(), "Night Sky" in AppUnderTest.describe(section))
        assertEquals("Night Sky", FlipboardManager.instance.user.getSection("auth/flipboard/magazine/m-eve-1")?.title)
    }
}
