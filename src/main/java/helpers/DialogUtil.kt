package helpers

import androidx.annotation.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder

object DialogUtil {

    /** [builder] with the string [title] as its title. */
    @JvmStatic
    fun withTitle(builder: MaterialAlertDialogBuilder, @StringRes title: Int): MaterialAlertDialogBuilder =
        builder.setTitle(title)
}
