package flipboard.gui.board

import android.app.Activity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.activities.BaseActivity
import flipboard.createMagazine.CreateCustomMagazineActivity
import flipboard.service.MagazineVisibility
import res.R

/**
 * Opens the screen that creates a magazine or a board.
 */
class MagazineCreator private constructor() {

    fun openCreateMagazine(
        activity: Activity,
        magazineType: CreateCustomMagazineActivity.MagazineType,
        addToHome: Boolean,
        navFrom: String,
        requestCode: Int,
        rootTopicId: String?,
        title: String?,
        sectionId: String?,
        prefillMagazineTitle: String?,
        prefillMagazineVisibility: MagazineVisibility?
    ) {
        CreateCustomMagazineActivity.startForResult(
            activity, magazineType, addToHome, navFrom, requestCode, rootTopicId, title, sectionId,
            prefillMagazineTitle, prefillMagazineVisibility
        )
    }

    companion object {
        @JvmField
        val instance = MagazineCreator()

        /** Request code of the create screen when it is opened from the app's own menus. */
        const val REQUEST_CREATE_MAGAZINE = 1339
    }
}

/**
 * Asks whether to create a magazine or a board, then opens the create screen for it.
 */
fun showCreateMagazineDialog(activity: BaseActivity, addToHome: Boolean, navFrom: String) {
    val types = listOf(
        R.string.create_magazine to CreateCustomMagazineActivity.MagazineType.Magazine,
        R.string.create_board to CreateCustomMagazineActivity.MagazineType.Board,
    )
    MaterialAlertDialogBuilder(activity)
        .setItems(types.map { activity.getString(it.first) }.toTypedArray()) { _, which ->
            CreateCustomMagazineActivity.startWithListener(
                activity, types[which].second, addToHome, navFrom, MagazineCreator.REQUEST_CREATE_MAGAZINE
            )
        }
        .show()
}
