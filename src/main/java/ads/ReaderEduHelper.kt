/*
 * Shows a one-time hint popup about reader view, anchored to a given view. The popup appears only
 * when config enables it and the "reader_view_visited" pref is unset, and showing it sets that
 * pref. isReaderEnabled is a separate check built from a config flag and a locale blacklist.
 */
package ads

import android.content.Context
import android.view.View
import flipboard.gui.AnchoredPopup
import flipboard.service.ConfigAccess
import flipboard.service.ConfigSettingStore
import flipboard.service.GlobalPrefs
import res.StringRes
import java.util.Locale

object ReaderEduHelper {

    private val shouldShowReaderEdu: Boolean
        get() = ConfigSettingStore.config.readerEduEnabled &&
            !GlobalPrefs.getGlobalSharedPrefs().getBoolean("reader_view_visited", false)

    /**
     * The blacklist is matched against the full locale string, such as "en_US", so the language
     * alone does not match.
     */
    @JvmStatic
    val isReaderEnabled: Boolean
        get() = ConfigAccess.config.readerEnabled &&
            !ConfigAccess.config.readerLocaleBlacklist.contains(Locale.getDefault().toString())

    private fun showReaderEduPopup(context: Context, anchorView: View) {
        val popupView = AnchoredPopup(
            context, anchorView, AnchoredPopup.Orientation.VERTICAL,
            textRes = StringRes.reader_edu_hint,
            showArrow = true,
            onClick = { popupWindow -> popupWindow.dismiss() })
        popupView.isOutsideTouchable = true
        popupView.setDismissible(true)
        popupView.show()
        // The pref is set as soon as the popup appears, not when it is dismissed, so it is never
        // shown twice.
        GlobalPrefs.getGlobalSharedPrefs().edit().putBoolean("reader_view_visited", true).apply()
    }

    fun showReaderEdu(context: Context, anchorView: View) {
        if (shouldShowReaderEdu) {
            // Posting defers the popup to the anchor view's UI queue instead of showing it during
            // the current call.
            anchorView.post { showReaderEduPopup(context, anchorView) }
        }
    }
}
