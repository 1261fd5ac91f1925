/*
 * Drives the create-magazine screen as a signed-in user would: the app starts with a stored uid,
 * the screen opens by an explicit intent, and the test fills the form, submits it and checks three
 * places. The stub server's store must hold exactly one magazine with the typed title, owned by
 * that uid and marked private. The app's user must list it, and the screen must return RESULT_OK
 * with the magazine's remote id.
 */
package flipboard.createMagazine

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import app.R
import flipboard.app.AppUnderTest
import flipboard.service.FlipboardManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/** Creating a magazine: the create screen's form sends the title, description and privacy to the server. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class CreateMagazineTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `a new private magazine is made on the server and joins the user's magazines`() {
        val app = AppUnderTest.start(mapOf("uid" to SIGNED_IN_UID, "first_launch_done" to true)).also { app = it }
        val intent = Intent(app.application, CreateCustomMagazineActivity::class.java)
            .putExtra("magazine_type", CreateCustomMagazineActivity.MagazineType.Magazine.key)
            .putExtra("extra_nav_from", "test")
        val screen = app.open(intent)

        screen.findViewById<TextView>(R.id.title_view).text = "Garden Diary"
        screen.findViewById<TextView>(R.id.description_view).text = "Seeds and seasons"
        screen.findViewById<android.widget.CompoundButton>(R.id.privacy_toggle).isChecked = true
        screen.findViewById<android.view.View>(R.id.create_button).performClick()
        // Sixty settle rounds give the create request and the user's refreshed magazines time to
        // come back, since each round also waits in real time.
        app.settle(60)

        // single fails on zero matches and on more than one, so a magazine created twice fails
        // here as well.
        val made = app.servers.api.store.magazines().single { it.meta.get("title")?.asString == "Garden Diary" }
        assertEquals(SIGNED_IN_UID, made.ownerid)
        assertEquals("Seeds and seasons", made.meta.get("description").asString)
        assertEquals("private", made.meta.get("magazineVisibility").asString)

        val mine = FlipboardManager.instance.user.magazines.firstOrNull { it.remoteid == made.remoteid }
        assertNotNull("user's magazines: ${FlipboardManager.instance.user.magazines?.map { it.title }}", mine)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(made.remoteid, shadowOf(screen).resultIntent.getStringExtra("magazine_id"))
    }

    private companion object {
        const val SIGNED_IN_UID = "1001"
    }
}
