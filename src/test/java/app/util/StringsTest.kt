package app.util

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StringsTest {

    @Test
    fun numbersInRequestParametersKeepADecimalPointWhateverTheLanguage() {
        val before = Locale.getDefault()
        try {
            Locale.setDefault(Locale.GERMANY)
            assertEquals("screensize=2.5", Strings.format("screensize=%.1f", 2.5f))
        } finally {
            Locale.setDefault(before)
        }
    }
}
