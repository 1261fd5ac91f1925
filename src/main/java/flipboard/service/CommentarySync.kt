package flipboard.service

import flipboard.model.FeedItem
import flipboard.util.Logger
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/** Brings the likes, comments and flips of feed items up to date from the server. */
class CommentarySync {

    private val log = Logger.create("commentary")

    /** Fetches the commentary of [items] (by social id) and sets it on each item. */
    fun sync(items: Map<String, FeedItem>) {
        if (items.isEmpty()) {
            return
        }
        FlipboardManager.instance.flapClient.getCommentary(*items.values.toTypedArray())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { log.warning("commentary of %s items failed: %s", items.size, it.message) })
    }
}
