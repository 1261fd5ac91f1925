package app.normera.ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectUrlScreenTest {
    @Test
    fun onlyWebAddressesAreTakenAndASchemeIsAddedWhenMissing() {
        assertEquals("https://news.example/a", webUrlOf("  news.example/a "))
        assertEquals("http://news.example", webUrlOf("http://news.example"))
        assertNull(webUrlOf("ftp://news.example"))
        assertNull(webUrlOf("not an address"))
    }
}
