/*
 * Exercises AddToMagazineSheet on top of a settings screen opened by an app link, with a user
 * signed in through the login form. The first test builds its item from the stub store's JSON and
 * checks that every magazine title of the user is listed. It then types a caption and taps a
 * magazine row, and reads the server's magazine section, the dismiss callback and the stored usage
 * events. The second test builds a local image item and marks the device as low on memory. It
 * checks that the magazine's first item points to an image the stub server serves, smaller than
 * the source.
 */
package flipboard.gui

import android.app.ActivityManager
import android.content.Intent
import org.robolectric.Robolectric
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.activities.BaseActivity
import flipboard.app.AppUnderTest
import flipboard.app.R
import flipboard.model.FeedItem
import flipboard.service.ConfigSettingStore
import flipboard.service.FlipboardManager
import json.ItemDebugger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO

/**
 * The add-to-magazine sheet on a screen the app shows: the user's magazines are listed; picking
 * one with a caption puts the item into that magazine on the server and closes the sheet, and the
 * flip's usage event reaches the usage host. An image of the device is uploaded first, shrunk more
 * on a device low on memory, and the magazine gets the server's copy.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AddToMagazineTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    /**
     * Collects every TextView under view depth-first, view itself included, so the sheet's
     * magazine rows can be found by their text.
     */
    private fun rows(view: View): List<TextView> {
        val found = ArrayList<TextView>()
        if (view is TextView) found += view
        if (view is ViewGroup) (0 until view.childCount).forEach { found += rows(view.getChildAt(it)) }
        return found
    }

    @Test
    fun `an item added with a caption lands in the picked magazine`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        app.signIn()
        // Usage events go out once the server's config (with its usage host) is in.
        val usageHost = "${app.servers.api.baseUrl}/v1/usage/events"
        // settleUntil gives up quietly after its rounds, so the assertion that follows is what
        // fails if the config never arrives.
        app.settleUntil { ConfigSettingStore.getConfig().usageV2Host == usageHost }
        assertEquals(usageHost, ConfigSettingStore.getConfig().usageV2Host)
        val screen = app.open(app.linkIntent("flipboard://showsettings")) as BaseActivity
        val stored = app.servers.api.store.findItem("sa-cs-2")!!.second
        val item = ItemDebugger.fromJson(stored.toString(), FeedItem::class.java)!!
        var dismissed = false

        // The callback only records that the sheet asked to be dismissed; the test checks it after
        // the add has reached the server.
        val sheet = AddToMagazineSheet(screen, null, item, null, "test", { dismissed = true }, true)
        val titles = rows(sheet.view).map { it.text.toString() }
        assertTrue(titles.toString(), FlipboardManager.instance.user.allMagazines.all { it.title in titles })
        sheet.view.findViewById<TextView>(R.id.mention_edit_text).text = "Good for winter"
        rows(sheet.view).first { it.text.toString() == "Kitchen Notes" }.performClick()
        app.settle(60)

        val added = app.servers.api.store.section("auth/flipboard/magazine/m-ada-1")!!.items.first()
        assertEquals("https://food.news.example/soups", added.get("sourceURL").asString)
        assertEquals("Good for winter", added.get("plainText").asString)
        assertEquals("1001", added.get("userid").asString)
        assertTrue(dismissed)
        val events = app.servers.api.store.usageEvents
        // The usage event is checked on its own, after the add, by polling the list the stub
        // server fills as events arrive.
        app.settleUntil { events.any { it.get("event_action").asString == "flip" } }
        val flip = events.first { it.get("event_action").asString == "flip" }
        assertEquals("auth/flipboard/magazine/m-ada-1", flip.getAsJsonObject("event_data").get("target_id").asString)
    }

    @Test
    fun `an image of the device is uploaded and the magazine gets the server's copy`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        app.signIn()
        val screen = app.open(app.linkIntent("flipboard://showsettings")) as BaseActivity
        shadowOf(app.application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        // A photo of a million pixels, on a device low on memory.
        val photo = File(app.application.cacheDir, "photo.png")
        // 1000 by 1000 RGB pixels, a million in all, written as a PNG into the app's cache
        // directory so the sheet can read it by its path.
        ImageIO.write(BufferedImage(1000, 1000, BufferedImage.TYPE_INT_RGB), "png", photo)
        // Low memory is what calls for the stronger shrink, and the final size check depends on
        // it.
        shadowOf(app.application.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply { lowMemory = true })
        val item = FeedItem().apply { type = "image"; sourceURL = photo.absolutePath; id = "photo-1" }

        val sheet = AddToMagazineSheet(screen, null, item, null, "test", {}, true)
        rows(sheet.view).first { it.text.toString() == "Kitchen Notes" }.performClick()
        val magazine = app.servers.api.store.section("auth/flipboard/magazine/m-ada-1")!!
        // The magazine already holds one item, so a count of two means the photo's item has joined
        // it after the upload.
        app.settleUntil { magazine.items.size == 2 }

        val uploaded = magazine.items.first().get("sourceURL").asString
        assertTrue(uploaded, uploaded.startsWith("${app.servers.api.baseUrl}/images/"))
        val served = URL(uploaded).openConnection() as HttpURLConnection
        assertEquals(200, served.responseCode)
        val image = ImageIO.read(served.inputStream)
        // The source has 1,000,000 pixels, so staying within 589,824 shows that the served image
        // was reduced.
        assertTrue("${image.width}x${image.height}", image.width * image.height <= 589_824)
    }
}
