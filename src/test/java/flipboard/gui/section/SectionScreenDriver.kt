package flipboard.gui.section

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.app.AppUnderTest
import flipboard.app.R
import flipboard.flip.FlipView
import flipboard.gui.actionbar.FLToolbar
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the tests of the section screen's jobs do as a user: sign in, open a topic, tap by name or text, in sheets and menus. */
object SectionScreenDriver {

    /** Opens the topic's section screen by its app link. */
    fun openTopic(app: AppUnderTest, topic: String): Activity {
        val screen = app.open(app.linkIntent("flipboard://showsection/flipboard/topic/$topic"))
        app.settle()
        return screen
    }

    /** Opens the section feed an app link names, in the list layout (the app started with the NGL pref on). */
    fun openFeed(app: AppUnderTest, link: String): Activity {
        val screen = app.open(app.linkIntent(link))
        app.settle()
        return screen
    }

    /** The row of the feed [list] showing [text], scrolling it down (once it has rows) until it is laid out; null if none. */
    fun row(app: AppUnderTest, screen: Activity, text: String, scrolls: Int = 20, list: RecyclerView = feedList(screen.window.decorView)!!): View? {
        // However long the feed takes to load, its first rows are waited for before it is scrolled.
        app.settleUntil { list.childCount > 0 }
        repeat(scrolls) {
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { row -> texts(row).any { text in it } }?.let { return it }
            list.scrollBy(0, list.height)
            app.settle(2)
        }
        return null
    }

    /** The shown view whose resource entry name is [name]. */
    fun view(root: View, name: String): View? {
        if (root.visibility != View.VISIBLE) return null
        if (root.id != View.NO_ID && runCatching { root.resources.getResourceEntryName(root.id) }.getOrNull() == name) return root
        if (root is ViewGroup) (0 until root.childCount).forEach { i -> view(root.getChildAt(i), name)?.let { return it } }
        return null
    }

    /** The first shown view of type [T] under [root]. */
    inline fun <reified T : View> find(root: View): T? = find(root, T::class.java)

    fun <T : View> find(root: View, type: Class<T>): T? {
        if (type.isInstance(root) && root.isShown) return type.cast(root)
        if (root is ViewGroup) (0 until root.childCount).forEach { i -> find(root.getChildAt(i), type)?.let { return it } }
        return null
    }

    /** The toolbar of the flip page in view on [screen]. */
    fun pageToolbar(screen: Activity): FLToolbar? {
        val flipView = find<FlipView>(screen.window.decorView)!!
        return find(feedList(flipView)!!.findViewHolderForAdapterPosition(flipView.getCurrentPageIndex())!!.itemView)
    }

    fun feedList(root: View): RecyclerView? {
        if (root is RecyclerView) return root
        if (root is ViewGroup) (0 until root.childCount).forEach { i -> feedList(root.getChildAt(i))?.let { return it } }
        return null
    }

    /** The shown texts under [root], top to bottom. */
    fun texts(root: View): List<String> {
        if (root.visibility != View.VISIBLE) return emptyList()
        val own = if (root is TextView && root.text.isNotBlank()) listOf(root.text.toString()) else emptyList()
        return own + if (root is ViewGroup) (0 until root.childCount).flatMap { texts(root.getChildAt(it)) } else emptyList()
    }

    /** The texts of the sheet or dialog shown last. */
    fun sheetTexts(): List<String> = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** The entries of the pop-up menu shown last, and their list. */
    private fun popupMenu(app: AppUnderTest): ListView =
        shadowOf(app.application).latestPopupWindow.contentView.let { it as? ListView ?: it.findViewById(android.R.id.list) }

    fun popupTexts(app: AppUnderTest): List<String> =
        popupMenu(app).let { menu -> (0 until menu.adapter.count).map { (menu.adapter.getItem(it) as MenuItem).title.toString() } }

    /** Taps the entry [text] of the pop-up menu shown last. */
    fun tapInPopup(app: AppUnderTest, text: String) {
        val menu = popupMenu(app)
        val index = popupTexts(app).indexOf(text).takeIf { it >= 0 } ?: throw AssertionError("no entry $text in ${popupTexts(app)}")
        menu.performItemClick(menu.adapter.getView(index, null, menu), index, menu.adapter.getItemId(index))
        app.settle()
    }

    /** Taps the entry [text] of the sheet or dialog shown last. */
    fun tapInSheet(app: AppUnderTest, text: String) {
        fun find(v: View): View? {
            if (v is TextView && v.text.toString() == text && v.isShown) return v
            if (v is ViewGroup) (0 until v.childCount).forEach { i -> find(v.getChildAt(i))?.let { return it } }
            return null
        }
        val entry = find(ShadowDialog.getLatestDialog().window!!.decorView) ?: throw AssertionError("no entry $text in ${sheetTexts()}")
        entry.performClick()
        app.settle()
    }
}
