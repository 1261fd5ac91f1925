package app.settings

import ads.DayNightModeManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.CheckBoxPreference
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuffColorFilter
import android.util.TypedValue
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreferenceCompat
import androidx.preference.PreferenceFragmentCompat
import flipboard.activities.GenericFragmentActivity
import flipboard.app.AppUnderTest
import flipboard.app.ComposeScreens
import flipboard.app.R
import flipboard.flip.FlipView
import flipboard.gui.section.SectionScreenDriver.find
import flipboard.gui.section.SectionScreenDriver.pageToolbar
import flipboard.gui.section.SectionScreenDriver.openTopic
import flipboard.preference.FLPreferenceActivity
import flipboard.service.ContentGuideManager
import flipboard.service.FlipboardManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

/** The settings, opened by the app's settings link: the video autoplay choice, the edition, the theme, and the private-account switch, kept on the server. */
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

    private fun FLPreferenceActivity.shown(): PreferenceFragmentCompat =
        supportFragmentManager.findFragmentById(R.id.fragment_container) as PreferenceFragmentCompat

    @Test
    fun `an edition of the server's content guide is picked and applied`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        val settings = app.open(app.linkIntent("flipboard://showsettings")) as FLPreferenceActivity
        fun openEditions(): EditionSettingsFragment {
            settings.shown().findPreference<Preference>("settings_edition")!!.performClick()
            app.settle()
            val editions = settings.shown() as EditionSettingsFragment
            app.settleUntil { editions.preferences().size > 1 }
            return editions
        }

        val editions = openEditions()
        val systemDefault = settings.getString(R.string.edition_system_default)
        assertEquals(listOf(systemDefault, "English (U.S.)", "English (U.K.)", "Deutsch"), editions.preferences().map { it.title.toString() })
        editions.preferences().first { it.title == "Deutsch" }.performClick()
        app.settle()
        assertEquals("de", ContentGuideManager.getContentGuideLanguage())
        assertEquals("de_DE", ContentGuideManager.getContentGuideLocale())

        // Opened again, the list is the guide fetched for the new edition, which marks it current.
        settings.supportFragmentManager.popBackStack()
        app.settle()
        val again = openEditions()
        app.settleUntil { ContentGuideManager.currentEdition?.locale == "de_DE" }
        app.settle()
        val checked = again.preferences().filter { (it as CheckBoxPreference).isChecked }
        assertEquals(listOf("Deutsch"), checked.map { it.title.toString() })
    }

    @Test
    fun `the saved theme is applied at start and a picked one is saved and applied`() {
        // Light and the system's mode (light here) differ in name only, so no screen is recreated:
        // screens of earlier tests in this process are never destroyed and can't be.
        val app = AppUnderTest.start(mapOf("first_launch_done" to true, "pref_key_day_night_mode" to DayNightModeManager.Mode.LIGHT.ordinal))
            .also { app = it }
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())

        val settings = app.open(app.linkIntent("flipboard://showsettings")) as FLPreferenceActivity
        val theme = settings.shown().findPreference<Preference>("settings_theme")!!
        assertEquals(settings.getString(R.string.day_night_mode_light), theme.summary.toString())
        theme.performClick()
        app.settle()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        val offered = (0 until picker.listView.adapter.count).map { picker.listView.adapter.getItem(it).toString() }
        val system = settings.getString(R.string.day_night_mode_system)
        assertEquals(listOf(system, settings.getString(R.string.day_night_mode_light), settings.getString(R.string.day_night_mode_dark)), offered)
        picker.listView.performItemClick(null, offered.indexOf(system), 0L)
        app.settle()

        assertEquals(DayNightModeManager.Mode.SYSTEM, DayNightModeManager.loadMode())
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
        assertEquals(system, theme.summary.toString())

        // Following a device in night mode, a screen draws dark where the light one drew light.
        fun background(screen: android.app.Activity) =
            TypedValue().also { screen.theme.resolveAttribute(android.R.attr.windowBackground, it, true) }.data
        val light = background(settings)
        // The flip composer's back arrow and typed caption, the comment sheet's comments and times, the magazine
        // picker's search, the first launch's texts, the picker's caption, the comment sheet's item and status headers
        // and its likes and flips rows read dark on what they sit on by day, light at night.
        val pairs = listOf(R.color.primary_content to R.color.screen_background, R.color.text_default to R.color.screen_background,
            R.color.commentary_primary_text to R.color.commentary_content_surface, R.color.commentary_secondary_text to R.color.comment_list_background,
            R.color.search_text to R.color.search_background, R.color.text_primary to R.color.background,
            R.color.text_default to R.color.caption_button_background, R.color.primary_text to R.color.item_background,
            R.color.secondary_text to R.color.item_background, R.color.text_primary to R.color.item_background,
            R.color.text_secondary to R.color.item_background, R.color.primary_text to R.color.status_background,
            R.color.status_secondary_text to R.color.status_background, R.color.primary_text to R.color.status_caption_background)
        // The magazine info sheet stays light at night: its title on the sheet, and its buttons' words on their fills.
        val card = listOf(R.color.magazine_action_default_background to R.color.header_background,
            R.color.magazine_action_default_background to R.color.magazine_action_owner_content,
            R.color.magazine_action_default_background to R.color.magazine_action_follow_background)
        // The flip composer's card of a status reads light on dark in both modes.
        val status = listOf(R.color.light_content to R.color.card_background)
        fun lighter(screen: android.app.Activity, of: List<Pair<Int, Int>> = pairs) =
            of.map { (text, under) -> Color.luminance(screen.getColor(text)) - Color.luminance(screen.getColor(under)) }
        // Mastodon's connect screen draws its title in the theme's content colour, on the screen's background.
        fun mastodonTitle() = app.open(GenericFragmentActivity.createIntent(app.application, "Mastodon (beta)", 28, "test")).let {
            Color.luminance(ComposeScreens.textColor(it.window.decorView, it.getString(R.string.mastodon_connect_title))) - Color.luminance(background(it))
        }
        assertTrue(lighter(settings).toString(), (lighter(settings) + lighter(settings, card)).all { it < -0.4f } && mastodonTitle() < -0.4f)
        assertTrue(lighter(settings, status).toString(), lighter(settings, status).all { it > 0.4f })
        RuntimeEnvironment.setQualifiers("+night")
        val nightSettings = app.open(app.linkIntent("flipboard://showsettings"))
        val night = background(nightSettings)
        assertTrue(Color.luminance(light) > 0.8f && Color.luminance(night) < 0.2f)
        assertTrue(lighter(nightSettings, card).toString(), lighter(nightSettings, card).all { it < -0.4f } && mastodonTitle() > 0.4f)
        assertTrue(lighter(nightSettings, status).toString(), lighter(nightSettings, status).all { it > 0.4f })
        // The edu page's Close is cut out of the white square at night, where the button under it is dark.
        assertTrue(TypedValue().also { nightSettings.resources.getValue(R.drawable.ic_close, it, true) }.string.contains("inverted"))

        // A section's page after the first draws its toolbar's back arrow light on the dark page.
        val section = openTopic(app, "science")
        find<FlipView>(section.window.decorView)!!.flipTo(1, true)
        app.settle()
        val back = pageToolbar(section)!!.navigationIcon!!.colorFilter as PorterDuffColorFilter
        assertTrue(Integer.toHexString(back.color), Color.luminance(back.color) > 0.8f)
        assertTrue(lighter(section).toString(), lighter(section).all { it > 0.4f })
    }

    @Test
    fun `the private-account switch, confirmed, makes the profile private and stays on`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        app.signIn()
        fun privateSwitch(): SwitchPreferenceCompat {
            val settings = app.open(app.linkIntent("flipboard://showsettings")) as FLPreferenceActivity
            settings.shown().findPreference<Preference>("settings_account")!!.performClick()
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
