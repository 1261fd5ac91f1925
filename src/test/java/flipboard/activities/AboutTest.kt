/*
 * Opens settings through a deep link and clicks the about entry. Robolectric only records the
 * started intent, so the test opens it by hand. It then checks the version line against the
 * package's versionName. It also clicks the terms link and inspects the web screen intent it
 * starts.
 */
package flipboard.activities

import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import flipboard.app.AppUnderTest
import flipboard.app.R
import flipboard.preference.FLPreferenceActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/** The about screen, opened from the settings list: the app's version and the terms link from the server's config. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AboutTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `the about screen shows the version and opens the terms of use`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        val settings = app.open(app.linkIntent("flipboard://showsettings")) as FLPreferenceActivity
        // The settings list is the preference fragment held in fragment_container.
        val list = settings.supportFragmentManager.findFragmentById(R.id.fragment_container) as PreferenceFragmentCompat

        list.findPreference<Preference>("settings_about")!!.performClick()
        val about = app.open(shadowOf(app.application).nextStartedActivity)
        assertEquals(AboutActivity::class.java, about.javaClass)

        val versionName = app.application.packageManager.getPackageInfo(app.application.packageName, 0).versionName
        val version = about.findViewById<TextView>(R.id.about_version).text.toString()
        // The text must end with a space followed by versionName; an empty versionName fails this
        // check.
        assertTrue(version, versionName.isNotEmpty() && version.endsWith(" $versionName"))
        // The same line must show up in the screen's description.
        assertTrue(AppUnderTest.describe(about).contains(version))

        about.findViewById<TextView>(R.id.about_terms_of_use).performClick()
        val web = shadowOf(app.application).nextStartedActivity
        assertEquals(GenericFragmentActivity::class.java.name, web.component!!.className)
        // The terms address reaches the web screen as its extra_url.
        assertEquals("https://newsreader.example/terms", web.getStringExtra("extra_url"))
    }
}
