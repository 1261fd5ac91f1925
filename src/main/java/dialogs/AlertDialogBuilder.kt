package dialogs

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** The app's alert dialog builder: a Material one in the given theme (the default one without). */
class AlertDialogBuilder @JvmOverloads constructor(context: Context, themeResId: Int = 0) :
    MaterialAlertDialogBuilder(context, themeResId) {

    /** The dialog's body is the layout [layoutResId]. */
    fun setLayout(layoutResId: Int): AlertDialogBuilder = apply { setView(layoutResId) }
}
