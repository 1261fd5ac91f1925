package flip.create.dialog

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.flipboard.flip_compose.viewmodel.CreateFlipViewModel
import com.flipboard.flip_compose.viewmodel.MagazinePickerViewModel
import flipboard.activities.BaseActivity
import flipboard.app.AppUnderTest
import flipboard.app.ComposeScreens
import flipboard.app.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import state.FlipStatus

/**
 * The flip dialog on a screen of the app: its magazine picker lists the user's magazines with
 * their item counts; an item flipped with a caption into a magazine lands there on the server;
 * the composer shows the user's picture and, for a link, hints that fit it.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class CreateFlipTest {
    private var app: AppUnderTest? = null

    @After
    fun stop() {
        app?.stop()
    }

    @Test
    fun `an item flipped with a caption lands in the picked magazine`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        app.signIn()
        val screen = app.open(app.linkIntent("flipboard://showsettings")) as BaseActivity

        val dialog = CreateFlipDialog.newInstance(
            "https://science.news.example/telescope", null, "flipboard",
            itemTitle = "A telescope the size of a city block", itemType = "post", dateCreated = 1765800000L
        )
        dialog.show(screen.supportFragmentManager, "FlipDialog")
        app.settle()
        val picker = ViewModelProvider(dialog)[MagazinePickerViewModel::class.java]
        assertEquals(1L, picker.magazinesState.value.first { it.title == "Kitchen Notes" }.itemCount)
        assertEquals(0L, picker.magazinesState.value.first { it.title == "Reading List" }.itemCount)
        val flip = ViewModelProvider(dialog)[CreateFlipViewModel::class.java]
        // The item's card tells when it was made (the server's seconds).
        assertEquals(1765800000000L, (flip.contentState.value as FlipStatus.ExistingArticle).timestamp)
        flip.updateUserInput("Worth a look")
        var outcome: Throwable? = IllegalStateException("no answer")
        flip.shareFlip(null, emptyList(), listOf("auth/flipboard/magazine/m-ada-1"), emptyList()) { outcome = it }
        app.settle(60)

        assertNull(outcome)
        val flipped = app.servers.api.store.section("auth/flipboard/magazine/m-ada-1")!!.items.first()
        assertEquals("https://science.news.example/telescope", flipped.get("sourceURL").asString)
        assertEquals("Worth a look", flipped.get("plainText").asString)
    }

    @Test
    fun `the composer shows the user's picture, and a link's address and caption hints fit it`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        app.signIn()
        val screen = app.open(app.linkIntent("flipboard://showsettings")) as BaseActivity
        val dialog = CreateFlipDialog.newInstanceForTarget(null, "auth/flipboard/magazine/m-ada-1", null)
        dialog.show(screen.supportFragmentManager, "flip_compose")
        app.settle()
        val root = dialog.requireDialog().window!!.decorView
        ComposeScreens.tap(root, "KITCHEN NOTES")
        app.settle()
        // Her picture stands by the caption field, not her initials.
        assertTrue(ComposeScreens.descriptions(root).toString(), "Ada Reader" in ComposeScreens.descriptions(root))
        assertFalse(ComposeScreens.texts(root).toString(), "AR" in ComposeScreens.texts(root))

        // The link button asks for the address; once the page is read (a card of its address, as it
        // names no title) the caption's hint fits the link too.
        ViewModelProvider(dialog)[CreateFlipViewModel::class.java].onAddFromLinkClicked()
        app.settle()
        assertTrue(ComposeScreens.texts(root).toString(), "Share a link" in ComposeScreens.texts(root))
        val link = app.servers.api.baseUrl + "/images/science.png"
        ComposeScreens.type(root, link)
        app.settle()
        ComposeScreens.tap(root, "Next")
        app.settleUntil { link in ComposeScreens.texts(root) }
        assertEquals("Share a link", dialog.editText!!.hint.toString())
    }

    @Test
    fun `the flip dialog's magazine picker finds the user's magazines by title and sorts them as picked`() {
        val app = AppUnderTest.start(mapOf("first_launch_done" to true)).also { app = it }
        app.signIn()
        val screen = app.open(app.linkIntent("flipboard://showsettings")) as BaseActivity
        val dialog = CreateFlipDialog.newInstance("https://science.news.example/telescope", null, "flipboard", itemType = "post")
        dialog.show(screen.supportFragmentManager, "FlipDialog")
        app.settle()
        val picker = ViewModelProvider(dialog)[MagazinePickerViewModel::class.java]
        val titles = { picker.magazinesState.value.map { it.title } }

        // Her own magazines and the one she contributes to.
        assertEquals(setOf("Kitchen Notes", "Reading List", "Night Sky"), titles().toSet())
        picker.updateMagazineSortType(MagazinePickerViewModel.SortType.A_TO_Z)
        assertEquals(listOf("Kitchen Notes", "Night Sky", "Reading List"), titles())
        picker.updateSearchQuery(" E")
        picker.updateMagazineSortType(MagazinePickerViewModel.SortType.Z_TO_A)
        assertEquals(listOf("Reading List", "Kitchen Notes"), titles())
        picker.updateSearchQuery("NOTES ")
        assertEquals(listOf("Kitchen Notes"), titles())
    }
}
