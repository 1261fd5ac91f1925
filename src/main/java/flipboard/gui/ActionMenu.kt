package flipboard.gui

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.PopupMenu

/**
 * Pop-up list of actions anchored at a view; the items show in the order they were added and a
 * tap runs the item's action.
 */
class ActionMenu(private val context: Context, private val anchor: View) {
    private val items = ArrayList<Pair<CharSequence, () -> Unit>>()

    fun addItem(@StringRes titleRes: Int, action: () -> Unit): ActionMenu = addTextItem(context.getString(titleRes), action)

    fun addTextItem(title: CharSequence, action: () -> Unit): ActionMenu {
        items += title to action
        return this
    }

    fun show() {
        val popup = PopupMenu(context, anchor)
        items.forEachIndexed { index, (title, _) -> popup.menu.add(0, index, index, title) }
        popup.setOnMenuItemClickListener { menuItem ->
            items[menuItem.itemId].second()
            true
        }
        popup.show()
    }
}
