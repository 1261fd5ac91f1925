package flipboard.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggerTest {

    @Test
    fun maskKeepsOnlyTheFirstCharactersOfAnId() {
        assertEquals("12345*****", Logger.mask(5, "1234567890"))
        assertEquals("123", Logger.mask(5, "123"))
        assertNull(Logger.mask(5, null))
    }

    @Test
    fun linesGoUnderTheAppTagAndDisabledLoggersStaySilent() {
        ShadowLog.clear()
        Logger.main.warning("failed to load %s", "config.json")
        Logger.create("usage").info("sent %d events", 3)
        Logger.forTag("static", false).info("not written")

        val lines = ShadowLog.getLogs().map { it.tag to it.msg }
        assertTrue(lines.contains(Logger.tag to "failed to load config.json"))
        assertTrue(lines.contains("${Logger.tag}: usage" to "sent 3 events"))
        assertTrue(lines.none { it.second == "not written" })
    }

    @Test
    fun throwableArgumentIsWrittenWithItsStackTrace() {
        ShadowLog.clear()
        Logger.main.warning("Removing local copy of remote %s: exception=%E", "services.json", IllegalStateException("boom"))
        val line = ShadowLog.getLogs().single { it.tag == Logger.tag }.msg
        assertTrue(line.startsWith("Removing local copy of remote services.json: exception=java.lang.IllegalStateException: boom"))
    }
}
