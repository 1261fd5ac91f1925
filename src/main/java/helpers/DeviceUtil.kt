package helpers

import android.app.ActivityManager
import android.content.Context
import ads.SocialUtils
import app.util.DisplayUtils
import flipboard.service.FlipboardManager

object DeviceUtil {

    /** Whether the device can play videos by themselves in a feed: it is not a low-memory device. */
    @JvmStatic
    fun isAutoplayCapable(): Boolean {
        val activityManager = FlipboardManager.instance.context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return activityManager != null && !activityManager.isLowRamDevice
    }

    /** The app's user agent (the device's web user agent with the app's name and version), or null without a web view. */
    @JvmStatic
    fun getUserAgent(): String? =
        DisplayUtils.getUserAgentInfo(FlipboardManager.instance.context).first?.let { SocialUtils.buildUserAgent(it) }
}
