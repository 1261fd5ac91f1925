/*
 * Lists the authors muted in the user's state. A tap confirms in a dialog, then unmutes that
 * author and rebuilds the list. show() re-reads the state on each call, both at start and after an
 * unmute.
 */
package flipboard.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.app.R
import flipboard.model.UserState

/** The authors the user muted; a tap offers to unmute one. */
class MuteActivity : BaseActivity() {
    private lateinit var listView: ListView

    private class AuthorItem(val author: UserState.MutedAuthor) {
        /**
         * The label is the first non-null of display name, username and id, or an empty string.
         * The dialog's message also uses this label.
         */
        override fun toString(): String = author.authorDisplayName ?: author.authorUsername ?: author.authorID ?: ""
    }

    override fun getScreenName(): String = "mute"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.mute_title)
        listView = ListView(this)
        listView.setOnItemClickListener { parent, _, position, _ ->
            val item = parent.getItemAtPosition(position) as AuthorItem
            MaterialAlertDialogBuilder(this)
                .setMessage(getString(R.string.mute_unmute_format, item.toString()))
                .setNegativeButton(R.string.cancel_button, null)
                .setPositiveButton(R.string.mute_unmute) { _, _ ->
                    appManager.user.unmuteAuthors(listOf(item.author))
                    // The list is rebuilt right after the unmute call.
                    show()
                }
                .show()
        }
        setContentView(listView)
        show()
    }

    private fun show() {
        // A null anywhere along this chain gives an empty list.
        val authors = appManager.user.userState?.state?.data?.mutedAuthors.orEmpty().map(::AuthorItem)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, authors)
    }
}
