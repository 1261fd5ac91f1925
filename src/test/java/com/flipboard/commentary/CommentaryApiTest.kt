package com.flipboard.commentary

import flipboard.model.Commentary
import flipboard.model.CommentaryResult
import flipboard.model.FlapObjectResult
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.toolbox.usage.UsageEvent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommentaryApiTest {

    private class FakeService(private val entries: List<Commentary> = emptyList()) : CommentaryService {
        var replyResult = FlapObjectResult<Map<String, Any>>().apply { success = true }
        val forced = ArrayList<Boolean>()

        override suspend fun getComments(itemId: String) = CommentaryResult<Commentary>().apply {
            success = true
            items = listOf(CommentaryResult.Item<Commentary>().apply { id = itemId; commentary = entries })
        }

        override suspend fun reply(itemId: String, text: String, links: List<String>, parent: String?, force: Boolean): FlapObjectResult<Map<String, Any>> {
            forced += force
            return replyResult
        }

        override suspend fun removeReply(itemId: String, commentId: String) = replyResult
        override suspend fun flagComment(itemId: String, type: String, commentId: String, authorId: String?) = FlipboardBaseResponse()
        override suspend fun blockUsers(userIds: List<String>, service: String) = FlipboardBaseResponse()
    }

    private fun entry(id: String, type: String, date: Long, user: String = "u$id", parent: String? = null) = Commentary().apply {
        this.id = id
        this.type = type
        dateCreated = date
        userid = user
        parentCommentId = parent
    }

    private fun api(service: CommentaryService, muted: List<String> = emptyList()) =
        CommentaryApi(service, { muted }, { category, action, _, _ -> UsageEvent(category, action) })

    @Test
    fun repliesFollowTheirCommentAndMutedAuthorsAreLeftOut() = runBlocking {
        val service = FakeService(listOf(
            entry("c2", "comment", 20),
            entry("r1", "comment", 30, parent = "c1"),
            entry("c1", "comment", 10),
            entry("m", "comment", 15, user = "muted"),
            entry("l", "like", 5),
        ))
        val commentary = api(service, muted = listOf("muted")).getCommentary("item")
        assertEquals(listOf("c1", "r1", "c2"), commentary.comments.map { it.id })
        assertEquals(listOf(false, true, false), commentary.comments.map { it.repliedTo })
        assertEquals(listOf("l"), commentary.likes.map { it.id })
    }

    @Test
    fun aCommentTheServerTakesForHurtfulThrowsUnlessForced() = runBlocking {
        val service = FakeService()
        service.replyResult = FlapObjectResult<Map<String, Any>>().apply {
            success = false
            errorcode = 1108
            displaymessage = "This comment may be hurtful to others."
        }
        val thrown = runCatching { api(service).postComment("item", "you fool", emptyList(), null, false) }.exceptionOrNull()
        assertTrue(thrown is ToxicCommentException)
        assertEquals("This comment may be hurtful to others.", thrown?.message)
        assertEquals(listOf(false), service.forced)
    }
}
