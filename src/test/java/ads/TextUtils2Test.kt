package ads

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.flipboard.data.models.ValidSectionLink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TextUtils2Test {

    @Test
    fun topicNamesAreShownAsTags() {
        assertEquals("#Technology", TextUtils2.formatTopicName("Technology"))
        assertEquals("#Technology", TextUtils2.formatTopicName("#Technology"))
        assertEquals(null, TextUtils2.formatTopicName(null as String?))
    }

    @Test
    fun sectionLinkTitlesInTextOpenTheirSection() {
        val link = ValidSectionLink("flipboard/topic/food", title = "Food")
        var opened: ValidSectionLink? = null
        val text = "Because you follow Food".linkify(listOf(link), 0xFF0000FF.toInt()) { opened = it } as Spanned

        val spans = text.getSpans(0, text.length, ClickableSpan::class.java)
        assertEquals(1, spans.size)
        assertEquals("Food", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString())
        spans[0].onClick(TextView(RuntimeEnvironment.getApplication()))
        assertSame(link, opened)
        // Without links the text stays as it is.
        assertEquals("plain", "plain".linkify(null, 0) {}.toString())
    }
}
