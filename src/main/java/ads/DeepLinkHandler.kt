package ads

import android.content.Context
import android.content.Intent
import android.net.Uri
import flipboard.model.LengthenURLResponse
import flipboard.service.FlipboardUrlHandler

/** Opens what a lengthened short link (a shared "flip it" link or a store referral) points to. */
object DeepLinkHandler {

    /** Whether the server resolved the short link to a URL. */
    @JvmStatic
    fun isSuccessful(response: LengthenURLResponse?): Boolean = response != null && response.success && response.result?.url != null

    /**
     * Opens the resolved URL through the app's URL handler, or, when the handler doesn't take it (a
     * web or item URL), in the app's web view; returns whether something opened.
     */
    @JvmStatic
    fun handleResult(context: Context, result: LengthenURLResponse.Result?, navFrom: String, intent: Intent?): Boolean {
        val url = result?.url ?: return false
        if (!FlipboardUrlHandler.handleUrl(context, Uri.parse(url), navFrom, intent)) {
            SocialUtils.openDetailUrl(context, url, navFrom)
        }
        return true
    }
}
