package ads

import android.content.Intent
import android.net.Uri
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.activities.BaseActivity
import flipboard.app.R
import flipboard.service.ConfigSettingStore
import flipboard.service.FlipboardManager

/**
 * The prompt asking the user to rate the app in the store. The answer goes into the manager's
 * preferences ("rate_state": yes, no or later, and "rate_time"), which decide whether it is shown
 * again; "rate_me_shown_count" counts how often it was shown.
 */
object RateUsHelper {

    /** Whether the prompt can be shown now: there is a rating page and a screen of the app in front to show it on. */
    @JvmStatic
    fun canShowRatePrompt(): Boolean = ConfigSettingStore.getConfig().appRatingURL != null && resumedActivity() != null

    /** Shows the prompt on the screen in front; [countAsShown] adds it to the number of times shown. */
    @JvmStatic
    fun showRatePrompt(countAsShown: Boolean) {
        val activity = resumedActivity() ?: return
        val prefs = FlipboardManager.instance.prefs
        if (countAsShown) {
            prefs.edit().putInt("rate_me_shown_count", prefs.getInt("rate_me_shown_count", 0) + 1).apply()
        }
        fun answer(choice: String) {
            prefs.edit().putString("rate_state", choice).putLong("rate_time", System.currentTimeMillis()).apply()
        }
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.rate_prompt_title)
            .setMessage(R.string.rate_prompt_message)
            .setPositiveButton(R.string.rate_prompt_rate) { _, _ ->
                answer("yes")
                ConfigSettingStore.getConfig().appRatingURL?.let { url ->
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
            }
            .setNeutralButton(R.string.rate_prompt_later) { _, _ -> answer("later") }
            .setNegativeButton(R.string.rate_prompt_no) { _, _ -> answer("no") }
            .show()
    }

    private fun resumedActivity(): BaseActivity? {
        var found: BaseActivity? = null
        BaseActivity.forEachInstance(BaseActivity::class.java) { if (found == null && it.isResumed) found = it }
        return found
    }
}
