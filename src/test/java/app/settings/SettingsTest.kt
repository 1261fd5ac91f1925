package app.settings

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreferenceCompat
import androidx.preference.PreferenceFragmentCompat
import flipboard.app.AppUnderTest
import flipboard.app.R
import flipboard.preference.FLPreferenceActivity
import flipboard.service.FlipboardManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

/** The settings, opened by the app's settings link: the video autoplay choice; the private-account switch, kept on the server. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SettingsTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    private fun PreferenceFragmentCompat.preferences(): List<Preference> =
        (0 until preferenceScreen.preferenceCount).map { preferenceScreen.getPreference(it) }

    @Test
    fun `the autoplay choice is stored and shown checked`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        val settings = app.open(app.linkIntent("flipboard://showsettings")) as FLPreferenceActivity
        val list = settings.supportFragmentManager.findFragmentById(R.id.fragment_container) as PreferenceFragmentCompat

        list.findPreference<Preference>("settings_autoplay")!!.performClick()
        app.settle()
        val autoplay = settings.supportFragmentManager.findFragmentById(R.id.fragment_container) as AutoplaySettingsFragment
        val disabledTitle = settings.getString(R.string.autoplay_disabled)
        autoplay.preferences().first { it.title == disabledTitle }.performClick()

        assertEquals("disabled", FlipboardManager.instance.networkManager.getAutoplaySetting())
        val checked = autoplay.preferences().filter { (it as androidx.preference.CheckBoxPreference).isChecked }
        assertEquals(listOf(disabledTitle), checked.map { it.title.toString() })
        assertTrue(AutoplaySettingsFragment.getCurrentDisplayNameResId() == R.string.autoplay_disabled)
    }

    @Test
    fun `the private-account switch, confirmed, makes the profile private and stays on`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        app.signIn()
        fun privateSwitch(): SwitchPreferenceCompat {
            val settings = app.open(app.linkIntent("flipboard://showsettings")) as FLPreferenceActivity
            (settings.supportFragmentManager.findFragmentById(R.id.fragment_container) as PreferenceFragmentCompat)
                .findPreference<Preference>("settings_account")!!.performClick()
            app.settle()
            val account = settings.supportFragmentManager.findFragmentById(R.id.fragment_container) as MiscSettingsFragment
            val title = settings.getString(R.string.privacy_toggle_title)
            fun all(group: PreferenceGroup): List<Preference> =
                (0 until group.preferenceCount).map { group.getPreference(it) }.flatMap { if (it is PreferenceGroup) all(it) else listOf(it) }
            return all(account.preferenceScreen).first { it.title == title } as SwitchPreferenceCompat
        }

        val switch = privateSwitch()
        assertFalse(switch.isChecked)
        switch.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.settleUntil { switch.isEnabled && FlipboardManager.instance.user.privateProfile }

        assertTrue(app.servers.api.store.users["1001"]!!.privateProfile)
        assertTrue(switch.isChecked)
        assertTrue(privateSwitch().isChecked)
    }
}
