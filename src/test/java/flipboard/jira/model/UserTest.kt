package flipboard.jira.model

import json.fromJson
import org.junit.Assert.assertEquals
import org.junit.Test

class UserTest {
    @Test
    fun aStoredReporterReadsBackFromItsText() {
        val user = User("acc-1", "ada", "Ada Reader", "ada@example.com", mapOf("48x48" to "https://img.example/a.png"))
        val restored = fromJson(user.toString(), User::class.java)
        assertEquals("acc-1", restored?.accountId)
        assertEquals("Ada Reader", restored?.displayName)
        assertEquals("https://img.example/a.png", restored?.avatarUrls?.get("48x48"))
    }
}
