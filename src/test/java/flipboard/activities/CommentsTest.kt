package flipboard.activities

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import flipboard.app.AppUnderTest
import flipboard.app.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import resources.ResIds

/** The comments screen of an item in a section the user opened: a comment sent goes to the server under the user. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class CommentsTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `a comment sent on an item is stored by the server under the signed-in user`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        app.signIn()
        app.open(app.linkIntent("flipboard://showsection/flipboard/topic/science"))
        app.settle()

        val screen = app.open(
            Intent(app.application, CommentsActivity::class.java)
                .putExtra("sid", "flipboard/topic/science").putExtra("item_id_string", "sci-1")
        )
        screen.findViewById<EditText>(ResIds.commentsInput).setText("What a view")
        screen.findViewById<View>(ResIds.commentsSendButton).performClick()
        app.settle(60)

        val posted = app.servers.api.store.comments["sa-sci-1"]!!.single()
        assertEquals("What a view", posted.text)
        assertEquals("1001", posted.userid)
    }
}
