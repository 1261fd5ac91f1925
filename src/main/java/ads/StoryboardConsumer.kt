/*
 * Completes a promoted-storyboard ad from a fetched feed stream and reports the outcome through a
 * Subject. It binds sponsor fields from the native custom-format ad onto the first section item in
 * the stream, sets the line item id and prepares the holder item. With a redirect id, a companion
 * ad is loaded and the PendingAd is emitted only once it arrives; without one, it is emitted right
 * away. Each path ends the subject with onNext then onComplete, or with onError.
 */
package ads

import android.util.Log
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import flipboard.model.FeedItemStream
import flipboard.service.AdManager
import flipboard.service.AdManager.PendingAd
import flipboard.util.Logger
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.subjects.Subject
import rx.NoOpObserver
import app.util.observeOnComputation

internal class StoryboardConsumer(
    private val pendingAd: PendingAd,
    private val nativeCustomFormatAd: NativeCustomFormatAd,
    private val lineItemId: String?,
    private val dfpRedirectId: String?,
    private val emitter: Subject<PendingAd>,
    private val width: Int,
    private val height: Int,
) : Consumer<FeedItemStream> {

    override fun accept(feedItemStream: FeedItemStream) {
        // Unlike the collection consumer, this one accepts any section item and sets no franchise
        // ids.
        val item = feedItemStream.stream?.firstOrNull {
            it.isSection
        }
        if (item != null) {
            pendingAd.ad.item = DfpAdHelper.bindSponsorFields(item, nativeCustomFormatAd)
            pendingAd.ad.lineItemId = lineItemId
            DfpAdHelper.prepareAdHolderItem(pendingAd)
            if (dfpRedirectId != null) {
                // If the companion load fails, the storyboard is dropped through onError rather
                // than shown without its companion; the no-op subscriber only starts the chain.
                DfpAdHelper.loadDfpRedirectAd(null, dfpRedirectId, width, height)
                    .observeOnComputation()
                    .doOnNext {
                        pendingAd.ad.dfp_companion_ad = it
                        emitter.onNext(pendingAd)
                        emitter.onComplete()
                    }
                    .doOnError {
                        val log = AdManager.LOG
                        if (log.isEnabled) {
                            Log.d(
                                if (log === Logger.main) Logger.tag else Logger.tag + ": " + log.name,
                                "promoted storyboard FSA failed to load, dropping promoted storyboard"
                            )
                        }
                        emitter.onError(it)
                    }
                    .subscribe(NoOpObserver())
            } else {
                emitter.onNext(pendingAd)
                emitter.onComplete()
            }
        } else {
            emitter.onError(IllegalStateException("no storyboard is returned"))
        }
    }
}
