package ads

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import io.reactivex.rxjava3.core.ObservableEmitter

/**
 * Passes the answer to an Amazon bid request on as ad-request targeting: the bid's keys and
 * values, or nothing when there is no bid, so the ad request goes ahead either way. Then completes.
 */
class AmazonBidListener(private val emitter: ObservableEmitter<Map<String, Any>>) : DTBAdCallback {

    override fun onSuccess(response: DTBAdResponse) {
        emitter.onNext(response.getDefaultDisplayAdsRequestCustomParams())
        emitter.onComplete()
    }

    override fun onFailure(adError: AdError) {
        emitter.onNext(emptyMap())
        emitter.onComplete()
    }
}
