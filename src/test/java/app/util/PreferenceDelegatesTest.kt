package app.util

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferenceDelegatesTest {
    private val prefs = RuntimeEnvironment.getApplication()
        .getSharedPreferences("delegates", Context.MODE_PRIVATE)

    private class Settings(prefs: android.content.SharedPreferences) {
        var autoplay by prefs.booleanPref()
        var lastSync by prefs.longPref("last_sync_time")
        var edition by prefs.stringPref("content_edition", "en_US")
    }

    @Test
    fun keysDefaultToThePropertyNameAndWritesAreReadBack() {
        val settings = Settings(prefs)
        assertFalse(settings.autoplay)
        assertEquals(-1L, settings.lastSync)
        assertEquals("en_US", settings.edition)

        settings.autoplay = true
        settings.lastSync = 42L
        settings.edition = "de_DE"

        assertEquals(true, prefs.getBoolean("autoplay", false))
        assertEquals(42L, prefs.getLong("last_sync_time", 0L))
        assertEquals("de_DE", Settings(prefs).edition)
    }
}
