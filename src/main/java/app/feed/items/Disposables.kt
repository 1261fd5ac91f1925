package app.feed.items

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * `disposables += subscription` keeps the subscription until the container is cleared.
 */
internal operator fun CompositeDisposable.plusAssign(disposable: Disposable) {
    add(disposable)
}
