package flipboard.io

import flipboard.service.FlipboardManager
import flipboard.service.Section
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/** Adds sections the user just made (a magazine, a board) to their list, off the main thread. */
object SectionCreator {

    /** Adds [section] to the user's sections (and to the server's list), from [navFrom]; gives the section once added. */
    @JvmStatic
    fun addSection(section: Section, navFrom: String): Observable<Section> =
        Observable.fromCallable {
            FlipboardManager.instance.user.addSectionDefault(section, true, true, navFrom, null, null)
            section
        }.subscribeOn(Schedulers.io())
}
