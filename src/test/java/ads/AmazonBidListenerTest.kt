package ads

import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import io.reactivex.rxjava3.core.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AmazonBidListenerTest {

    @Test
    fun noBidStillLetsTheAdRequestGoAheadWithoutBidTargeting() {
        val bids = Observable.create<Map<String, Any>> { emitter ->
            DTBAdRequest().apply { setSizes(DTBAdSize(300, 250, "slot")) }.loadAd(AmazonBidListener(emitter))
        }.test()

        ShadowLooper.idleMainLooper()

        bids.assertValue(emptyMap())
        bids.assertComplete()
        assertEquals(1, bids.values().size)
    }
}
