package flipboard.service

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SectionIdentityTest {

    @Test
    fun remoteIdsNameTheSameSectionWithOrWithoutTheAuthPrefix() {
        assertTrue(Section.sameRemoteId("auth/flipboard/topic/science", "flipboard/topic/science"))
        assertFalse(Section.sameRemoteId("flipboard/topic/science", "flipboard/topic/food"))
        assertFalse(Section.sameRemoteId(null, null))

        val section = Section("auth/flipboard/topic/science", "topic", "Science", null, null, false)
        assertTrue(section.isSameSection(Section("flipboard/topic/science", "topic", null, null, null, false)))
        // A section without a service belongs to the app's own service.
        assertEquals(Section.SERVICE_APP, section.service)
        assertEquals("flipboard/user/1001", Section.userSectionId("1001"))
    }
}
