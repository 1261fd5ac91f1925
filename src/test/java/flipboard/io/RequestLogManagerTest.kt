package flipboard.io

import org.junit.Assert.assertEquals
import org.junit.Test

class RequestLogManagerTest {
    @Test
    fun theLogKeepsTheNewest500RequestsNewestFirst() {
        repeat(502) { RequestLogManager.record(RequestLogManager.Entry(it.toLong(), "GET", "https://api.example/$it", 200, 1)) }
        val recent = RequestLogManager.recentRequests()
        assertEquals(500, recent.size)
        assertEquals("https://api.example/501", recent.first().url)
        assertEquals("https://api.example/2", recent.last().url)
    }
}
