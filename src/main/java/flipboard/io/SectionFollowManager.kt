package flipboard.io

import flipboard.service.FlipboardManager
import flipboard.service.Section
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Follows and unfollows sections for the user, off the main thread. Each call gives the section
 * once the user's list has changed (and the change is on its way to the server).
 */
object SectionFollowManager {

    fun follow(section: Section): Observable<Section> =
        Observable.fromCallable {
            FlipboardManager.instance.user.addSectionDefault(section, true, true, "layout", null, null)
            section
        }.subscribeOn(Schedulers.io())

    fun unfollow(section: Section): Observable<Section> =
        Observable.fromCallable {
            FlipboardManager.instance.user.unfollowSection(section, section.isAuthorSection(), "layout", section.adMetricValues?.unfollow, null, null)
            section
        }.subscribeOn(Schedulers.io())
}
