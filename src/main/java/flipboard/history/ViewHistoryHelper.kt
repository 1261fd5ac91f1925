package flipboard.history

import android.view.View

object ViewHistoryHelper {
    /**
     * The history button shows only once there is something in the history.
     */
    @JvmStatic
    fun bindButton(button: View) {
        button.visibility = if (ViewHistory.isEmpty()) View.GONE else View.VISIBLE
    }
}
