package extensions

import org.junit.Assert.assertEquals
import org.junit.Test

class AbbreviatedCountTest {

    @Test
    fun countsFromAThousandAreShortenedWithTheirUnit() {
        assertEquals("999", 999.abbreviatedCount())
        assertEquals("1.2K", 1_234.abbreviatedCount())
        assertEquals("12K", 12_345.abbreviatedCount())
        assertEquals("3.4M", 3_400_000.abbreviatedCount())
        assertEquals("2K", 2_000.abbreviatedCount())
    }
}
