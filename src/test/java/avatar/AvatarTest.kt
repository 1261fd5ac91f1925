package avatar

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AvatarTest {
    @Test
    fun initialsAreThoseOfTheFirstAndLastWord() {
        assertEquals("AS", initials("ann lee  Smith"))
        assertEquals("B", initials("bob"))
        assertEquals("", initials("  "))
    }
}
