package flipboard.activities

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParsedUrlTest {
    @Test
    fun theDomainIsTheHostWithoutWww() {
        assertEquals("news.example", ParsedUrl.parse("https://www.news.example/a/b?c=1")?.domain)
        assertEquals("m.news.example", ParsedUrl.parse("https://m.news.example/")?.domain)
    }

    @Test
    fun anAddressWithoutHostIsNotParsed() {
        assertNull(ParsedUrl.parse("about:blank"))
        assertNull(ParsedUrl.parse(null))
    }
}
