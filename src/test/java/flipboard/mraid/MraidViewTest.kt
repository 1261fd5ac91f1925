/*
 * Checks how an MRAID view routes the links its web view loads. Only the phone feature is declared
 * supported, so a tel link goes to the call handler. An sms link and a web link both fall back to
 * the browser handler, and each handler records what it received.
 */
package flipboard.mraid

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MraidViewTest {
    @Test
    fun phoneAndTextLinksGoToTheirFeatureOnlyWhenSupported() {
        val view = MraidView(RuntimeEnvironment.getApplication())
        val opened = ArrayList<String>()
        view.setMraidNativeFeatureOpenBrowser { opened += "browser $it" }
        view.setMraidNativeFeatureCallTel { opened += "tel $it" }
        view.setMraidNativeFeatureSendSms { opened += "sms $it" }
        view.setSupportedFeatures(listOf(MraidView.NativeFeature.TEL))
        view.loadScript("<div></div>", false)
        val client = view.webView.webViewClient
        client.shouldOverrideUrlLoading(view.webView, "tel:123")
        client.shouldOverrideUrlLoading(view.webView, "sms:456")
        client.shouldOverrideUrlLoading(view.webView, "https://ads.example/landing")
        // The list order is the order of the loads above, as each handler appends when its link is
        // handled.
        assertEquals(listOf("tel tel:123", "browser sms:456", "browser https://ads.example/landing"), opened)
    }
}
