/*
 * Reads the limit-ad-tracking flag from the platform advertising id client and ignores the Int
 * argument. Any exception or missing id yields an Optional holding null, which AdPreparer passes
 * on through get().
 */
package ads

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.functions.Function
import rx.Optional

internal object AdvertisingIdFetcher : Function<Int, Optional<String?>> {
    override fun apply(t: Int): Optional<String?> {
        return try {
            val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(FlipboardManager.instance.appContext)
            // "1" when ad tracking is limited, "0" otherwise; empty without an advertising id
            if (advertisingIdInfo.id != null) {
                Optional(if (advertisingIdInfo.isLimitAdTrackingEnabled) "1" else "0")
            } else {
                Optional(null)
            }
        } catch (e: Exception) {
            Optional(null)
        }
    }
}
