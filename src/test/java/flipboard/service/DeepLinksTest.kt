/*
 * Three tests each start the app under test with its stub servers and open app links through it.
 * They check which activity comes up, what its intent carries and what content it shows. The first
 * test opens the web addresses of a section and of a magazine, then gets a short link for an
 * article from the stub API and follows it. The second opens custom-scheme links for the topic
 * picker, the home feed grid and a section by id. The third opens a login link while signed out
 * and an openurl link lacking its url. Content checks first wait with settleUntil on the screen's
 * description and then assert on it, with the description as the message.
 */
package flipboard.service

import com.google.gson.JsonParser
import flipboard.activities.AccountLoginActivity
import flipboard.activities.DetailActivity
import flipboard.activities.SectionActivity
import flipboard.activities.TopicPickerActivity
import flipboard.app.AppUnderTest
import flipboard.gui.board.HomeCarouselActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import java.net.URL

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
    fun `a section's and a magazine's web address open their feeds, an item's short link its article`() {
        val app = AppUnderTest.start(mapOf("uid" to "1001", "first_launch_done" to true)).also { app = it }

        // Each pair is a link and a text that must appear once its section screen has loaded; both
        // links open SectionActivity.
        for ((address, shown) in listOf(
            "https://newsreader.example/section/flipboard%2Ftopic%2Ffood" to "Ten soups for a cold evening",
            "https://newsreader.example/@ada/kitchen-notes" to "Kitchen Notes"
        )) {
            val web = app.open(app.linkIntent(address))
            assertEquals(SectionActivity::class.java, web.javaClass)
            app.settleUntil { shown in AppUnderTest.describe(web) }
            assertTrue(AppUnderTest.describe(web).toString(), shown in AppUnderTest.describe(web))
        }

        val article = "https://science.news.example/telescope"
        // The short link is fetched over HTTP straight from the stub API's shorten endpoint, with
        // the article as its url query; the result field of the JSON answer is the link.
        val shortLink = JsonParser.parseString(URL("${app.servers.api.baseUrl}/v1/social/shortenURL/1001?oid=sa-sci-1&url=$article").readText())
            .asJsonObject.get("result").asString
        // The link is lengthened by the server first: the router may have finished before the answer.
        val detail = app.open(app.linkIntent(shortLink)).takeIf { !it.isFinishing } ?: run {
            app.settleUntil { shadowOf(app.application).peekNextStartedActivity() != null }
            app.open(shadowOf(app.application).nextStartedActivity)
        }
        assertEquals(DetailActivity::class.java, detail.javaClass)
        assertEquals(article, detail.intent.getStringExtra("detail_open_url"))
    }

    @Test
    fun `the topic picker over the home, the user's magazines and a section without a title in its link show their content`() {
        val app = AppUnderTest.start(mapOf("uid" to "1001", "first_launch_done" to true, "pref_key_ngl_enabled" to true)).also { app = it }

        // The picker link lands on the home carousel, which then starts the topic picker as its
        // next activity.
        val home = app.open(app.linkIntent("flipboard://showtopicpicker"))
        assertEquals(HomeCarouselActivity::class.java, home.javaClass)
        val picker = app.open(shadowOf(app.application).nextStartedActivity)
        assertEquals(TopicPickerActivity::class.java, picker.javaClass)
        app.settleUntil { "Travel" in AppUnderTest.describe(picker) }
        assertTrue(AppUnderTest.describe(picker).toString(), AppUnderTest.describe(picker).containsAll(listOf("Science", "Travel", "Food")))

        val grid = app.open(app.linkIntent("flipboard://showhomefeed"))
        // The home feed link is told apart by its fragment type extra, which is compared with 10.
        assertEquals(10, grid.intent.getIntExtra("generic_fragment_type", 0))
        app.settleUntil { "Kitchen Notes" in AppUnderTest.describe(grid) }
        assertTrue(AppUnderTest.describe(grid).toString(), AppUnderTest.describe(grid).containsAll(listOf("Kitchen Notes", "Reading List")))

        // The link carries only the encoded id and no title, yet the screen and the user's section
        // both end up with one.
        val section = app.open(app.linkIntent("flipboard://showsection/auth%2Fflipboard%2Fmagazine%2Fm-eve-1"))
        app.settleUntil { "Night Sky" in AppUnderTest.describe(section) }
        assertTrue(AppUnderTest.describe(section).toString(), "Night Sky" in AppUnderTest.describe(section))
        assertEquals("Night Sky", FlipboardManager.instance.user.getSection("auth/flipboard/magazine/m-eve-1")?.title)

        // A query after the section id in the link is kept on the section, without the id.
        app.open(app.linkIntent("flipboard://showsection/flipboard%2Ftopic%2Ffood%3Fq%3Dsoup"))
        assertEquals("q=soup", FlipboardManager.instance.user.getSection("flipboard/topic/food")?.query)
    }

    @Test
    fun `an emailed login link signs a signed-out user in, and an openurl link without its url is passed over`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }

        val login = app.open(app.linkIntent("https://newsreader.example/login/link?email=ada@example.com&token=t1"))
        assertEquals(AccountLoginActivity::class.java, login.javaClass)
        assertEquals("t1", login.intent.getStringExtra("extra_token"))

        app.open(app.linkIntent("flipboard://openurl"))
        // Nothing further is started for an openurl link that lacks its url.
        assertEquals(null, shadowOf(app.application).peekNextStartedActivity())
    }
}
