package flipboard.gui.section.item

import android.view.View
import flipboard.service.Section
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import rx.AutoDisposer
import rx.Subject

/** The item [itemId] of the magazine [section] was pinned to its top ([pinned]) or unpinned. */
class PinChange(val section: Section, val itemId: String?, val pinned: Boolean)

/** Pin changes, announced once the server agreed to them. */
val pinChanges = Subject<PinChange>()

/**
 * Whether the item [itemId] of this section is pinned, each time that changes, on the main
 * thread, for as long as [view] stays attached.
 */
fun Section.pinnedChanges(view: View, itemId: String?): Observable<Boolean> =
    pinChanges.events()
        .filter { it.section === this && it.itemId == itemId }
        .map { it.pinned }
        .observeOn(AndroidSchedulers.mainThread())
        .compose(AutoDisposer.bindToView(view))
