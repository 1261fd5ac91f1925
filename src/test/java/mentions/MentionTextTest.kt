/*
 * Runs MentionText on plain strings to check which linked people count as mentioned, the copy text
 * with each trigger replaced by its title, how editing the text drops a mention, and how a picked
 * mention replaces the @-word being typed.
 */
package mentions

import com.flipboard.data.models.ValidSectionLink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MentionTextTest {
    private val ann = ValidSectionLink(remoteId = "flipboard/user/1", title = "Ann Lee", username = "ann", userID = "1")
    private val bob = ValidSectionLink(remoteId = "flipboard/user/2", title = "Bob", username = "bob", userID = "2")

    @Test
    fun onlyLinkedPeopleWhoseTriggerIsInTheTextAreMentioned() {
        // The magazine link and bob, whose trigger is not in the text, are left out, so only Ann
        // is mentioned.
        val text = MentionText.create("thanks @Ann!", listOf(ann, bob, ValidSectionLink("flipboard/magazine/9")))
        assertEquals(listOf("flipboard/user/1"), text.mentions.map { it.remoteId })
        assertEquals("thanks Ann Lee!", text.copyText)
    }

    @Test
    fun deletingATriggerDropsItsMention() {
        val text = MentionText.create("@ann and @bob", listOf(ann, bob))
        // Removing "@bob" from the text is expected to drop bob's mention and keep ann's.
        text.text = "@ann and"
        assertEquals(listOf("ann"), text.mentions.map { it.username })
    }

    @Test
    fun aPickedMentionReplacesTheAtWordBeingTyped() {
        val text = MentionText("hi @an")
        assertEquals("an", text.mentionQueryAt(text.text.length))
        // An @ inside a word, as in a@b, starts no query, so null is expected at the end of that
        // text.
        assertNull(MentionText("mail a@b").mentionQueryAt(8))

        val picked = text.withMention(Mention("flipboard/user/1", "Ann Lee", "ann"))
        assertEquals("hi @ann ", picked.text)
        assertEquals(listOf("flipboard/user/1"), picked.mentions.map { it.remoteId })
    }
}
