package ads

import com.adjust.sdk.Adjust
import flipboard.service.FlipboardManager

/** The push side of the ad and attribution SDK (Adjust): its token, and the silent pushes it sends. */
object AdsManager {

    /** The key Adjust puts in its own pushes (uninstall and reinstall detection). */
    private const val ADJUST_PUSH_KEY = "adjust_purpose"

    @JvmStatic
    fun onPushToken(token: String) {
        Adjust.setPushToken(token, FlipboardManager.instance.context)
    }

    /** Whether a push message is one of the SDK's own, not meant for the user. */
    @JvmStatic
    fun isAdPush(data: Map<String, String>): Boolean = data.containsKey(ADJUST_PUSH_KEY)
}
