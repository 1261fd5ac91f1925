package ads

import android.app.Activity
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

/** Opens a page in a browser's custom tab, or another way when no browser offers custom tabs. */
object CustomTabLauncher {

    /**
     * Opens [uri] in the custom tab of [packageName] (the browser that offers custom tabs), or,
     * without one, hands the page to [fallback].
     */
    @JvmStatic
    fun launch(activity: Activity, customTabsIntent: CustomTabsIntent, uri: Uri, packageName: String?, fallback: (Activity, Uri) -> Unit) {
        if (packageName == null) {
            fallback(activity, uri)
        } else {
            customTabsIntent.intent.setPackage(packageName)
            customTabsIntent.launchUrl(activity, uri)
        }
    }
}
