package com.flipboard.commentary

import android.content.Context
import com.flipboard.data.models.Commentary
import commentary.ui.CommentDisplayType
import commentary.ui.CommentItem
import commentary.ui.ContextItem
import flipboard.model.CommentaryResult
import flipboard.model.FlapObjectResult
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.toolbox.usage.UsageEvent
import mentions.MentionText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import user.UserStore
import flipboard.model.Commentary as ServerCommentary

@RunWith(RobolectricTestRunner::class)
class CommentaryViewModelTest {

    /** Answers each reply with the next of the given results; records what was posted. */
    private class FakeService(vararg results: FlapObjectResult<Map<String, Any>>) : CommentaryService {
        private val answers = ArrayDeque(results.toList())
        val posted = ArrayList<Triple<String, String?, Boolean>>()

        override suspend fun getComments(itemId: String) = CommentaryResult<ServerCommentary>().apply {
            success = true
            items = listOf(CommentaryResult.Item<ServerCommentary>().apply { id = itemId; commentary = emptyList() })
        }

        override suspend fun reply(itemId: String, text: String, links: List<String>, parent: String?, force: Boolean): FlapObjectResult<Map<String, Any>> {
            posted += Triple(text, parent, force)
            return answers.removeFirst()
        }

        override suspend fun removeReply(itemId: String, commentId: String) = ok()
        override suspend fun flagComment(itemId: String, type: String, commentId: String, authorId: String?) = FlipboardBaseResponse()
        override suspend fun blockUsers(userIds: List<String>, service: String) = FlipboardBaseResponse()
    }


    private fun toxic() = FlapObjectResult<Map<String, Any>>().apply {
        success = false
        errorcode = 1108
        displaymessage = "This comment may be hurtful to others."
    }

    private fun viewModel(service: CommentaryService): CommentaryViewModel {
        val context = RuntimeEnvironment.getApplication()
        val api = CommentaryApi(service, { emptyList() }, { category, action, _, _ -> UsageEvent(category, action) })
        return CommentaryViewModel(
            api,
            UserStore(context, context.getSharedPreferences("users", Context.MODE_PRIVATE)) {},
            { _, _ -> },
            { _, _, _ -> },
            { true },
            { _, _, _, _ -> },
            { _, _, _, _, _ -> },
            { _, _, _ -> },
            { category, action, _, _ -> UsageEvent(category, action) },
            { "" },
        ).apply {
            initialize(CommentItem("item", "flipboard", true, ContextItem()), false, "social_card", CommentDisplayType.COMMENTS)
        }
    }

    @Test
    fun aReplyGoesToTheCommentItAnswersAndEndsTheReply() {
        val service = FakeService(ok())
        val vm = viewModel(service)
        vm.setReplyTarget(ReplyTarget.Comment(Commentary(id = "c1", authorDisplayName = "Ann")))

        vm.submitComment(MentionText("  thanks  "))

        assertEquals(listOf(Triple("thanks", "c1", false)), service.posted)
        assertNull(vm.replyTarget)
        assertEquals(CommentReplyState.Idle, vm.replyState.value)
    }

    @Test
    fun aCommentTakenForHurtfulIsPostedOnlyWhenTheUserConfirms() {
        val service = FakeService(toxic(), ok())
        val vm = viewModel(service)

        vm.submitComment(MentionText("you fool"))
        assertTrue(vm.showToxicCommentWarning)
        assertEquals("This comment may be hurtful to others.", vm.toxicCommentMessage)

        vm.onToxicCommentConfirmed()
        assertFalse(vm.showToxicCommentWarning)
        assertEquals(listOf(false, true), service.posted.map { it.third })
    }
}

private fun ok() = FlapObjectResult<Map<String, Any>>().apply { success = true }
