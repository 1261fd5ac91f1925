package flipboard.gui

import android.app.Activity
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import flipboard.service.MagazineVisibility
import flipboard.service.Section
import res.R

/**
 * The list of the user's magazines to flip into: a "new magazine" row first, then every magazine
 * the user owns or contributes to, except the one the item comes from ([fromSectionId]). Picking
 * a row hands the magazine to [onMagazinePicked]; the new-magazine row asks for a title first and
 * hands over a stand-in magazine that the caller creates.
 */
class SectionActions(
    private val activity: Activity,
    private val fromSectionId: String?,
    private val onMagazinePicked: (Magazine) -> Unit
) {
    private val view = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }

    init {
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        addRow(activity.getString(R.string.magazine_picker_new_magazine_item_title), padding, bold = true) { askNewMagazineTitle() }
        FlipboardManager.instance.user.allMagazines
            .filter { fromSectionId == null || !Section.sameRemoteId(it.remoteid, fromSectionId) }
            .forEach { magazine -> addRow(magazine.title ?: "", padding, bold = false) { onMagazinePicked(magazine) } }
    }

    fun getView(): View = view

    private fun addRow(title: String, padding: Int, bold: Boolean, onClick: () -> Unit) {
        val row = TextView(activity).apply {
            text = title
            if (bold) {
                setTypeface(typeface, Typeface.BOLD)
            }
            setPadding(padding, padding, padding, padding)
            setOnClickListener { onClick() }
        }
        view.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    private fun askNewMagazineTitle() {
        val input = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_text, null)
        val titleInput = input.findViewById<EditText>(R.id.edit_text)!!
        titleInput.setHint(R.string.magazine_title_hint)
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.enter_magazine_title)
            .setView(input)
            .setNegativeButton(R.string.cancel_button, null)
            .setPositiveButton(R.string.create_magazine) { _, _ ->
                val title = titleInput.text.toString().trim()
                if (title.isNotEmpty()) {
                    onMagazinePicked(Magazine().also {
                        it.title = title
                        it.magazineVisibility = MagazineVisibility.publicMagazine
                        it.isDummyMagazine = true
                    })
                }
            }
            .show()
    }
}
