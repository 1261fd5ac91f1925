package ads

import app.util.subscribeOnIo
import com.flipboard.data.models.ValidSectionLink
import flipboard.model.MyListResult
import flipboard.service.FlipboardManager
import flipboard.service.GlobalPrefs
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

object TvLocationState {

    /**
     * Null until the first fetch has been mapped; after that, it is served from memory.
     */
    private var sectionLinks: List<ValidSectionLink>? = null

    private var selectedIndex: Int = -1
        private set

    fun getSectionLinksObservable(): Observable<List<ValidSectionLink>> {
        // A cached list is emitted directly; otherwise "local" lists are fetched on the io
        // scheduler.
        return sectionLinks?.let { Observable.just(it) }
            ?: FlipboardManager.instance.flapClient.client.getMyThanksLists("local")
                .subscribeOnIo()
                .map(SectionLinkMapper)
    }

    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    fun setSelectedIndex(x: Int) {
        selectedIndex = x
    }

    /**
     * Returns -1 when no location is saved, the list is not loaded, or the saved id is not in it.
     */
    fun findLocalLocationIndex(): Int {
        var posInList: Int? = null
        val prefs = GlobalPrefs.getGlobalSharedPrefs()
        val localLocationOid =
            prefs.getString("flipboard_tv_local_location", null)
        if (localLocationOid != null) {
            posInList = sectionLinks?.indexOfFirst { it.remoteid == localLocationOid }
        }
        return posInList ?: -1
    }

    /**
     * Does nothing before the list has loaded.
     */
    fun saveLocalLocation(i: Int) {
        sectionLinks?.get(i)?.let { locationSectionLink ->
            GlobalPrefs.getGlobalSharedPrefs().edit().putString("flipboard_tv_local_location", locationSectionLink.remoteid)
                .apply()
        }
    }

    /**
     * Mapping has side effects: it replaces the cached list and sets selectedIndex. When several
     * items have proximityRank 1, the last of them wins.
     */
    private object SectionLinkMapper : Function<MyListResult, List<ValidSectionLink>> {
        override fun apply(myListResult: MyListResult): List<ValidSectionLink> {
            return myListResult.items
                .mapIndexed { index, item ->
                    if (item.proximityRank == 1) setSelectedIndex(index)
                    ValidSectionLink(
                        remoteId = item.remoteid,
                        title = item.title,
                        service = item.service
                )
            } .also { sectionLinks = it }
        }
    }

}
