package login

import events.EventBus
import flipboard.model.ConfigFirstLaunch
import flipboard.model.LengthenURLResponse
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer
import json.ItemDebugger

/**
 * State of the first launch: its configuration (the sections offered), where the install came
 * from (the link that led to it), and the account events of the new user.
 */
object FirstLaunchService {
    /** The server file holding the first-launch configuration. */
    const val CONFIG_FILE = "firstLaunch.json"

    /** The preference holding the short link the app was installed from. */
    const val KEY_PLAY_STORE_REFERRAL = "key_playstore_flipit_redirect"

    /** An account event: the user signed in, or created an account. */
    class AccountEvent(type: Type) : EventBus.Event<AccountEvent.Type>(type) {
        enum class Type { SIGNED_IN, ACCOUNT_CREATED }
    }

    /** Account events, for views that look different once the user has an account. */
    @JvmField
    val eventBus = EventBus<AccountEvent, AccountEvent.Type>()

    /** The install link's source, the section and page it opened, and what referred to it. */
    var navFrom: String? = null
    var sectionId: String? = null
    var pageUrl: String? = null
    var referUrl: String? = null
    var partnerId: String? = null

    /**
     * The first-launch configuration, from the last copy of [CONFIG_FILE] fetched from the server;
     * null until one is there. Reading it asks for a fresh copy.
     */
    @JvmStatic
    val config: ConfigFirstLaunch?
        get() {
            val resource = FlipboardManager.instance.getTableHandler(CONFIG_FILE)
            resource.refresh()
            return ItemDebugger.deserialize(resource.readLocalBytes(), ConfigFirstLaunch::class.java)
        }

    /**
     * The full link behind the short link the app was installed from, if there is one; empty
     * otherwise.
     */
    @JvmStatic
    fun lengthenPlayStoreReferral(transformer: ObservableTransformer<LengthenURLResponse, LengthenURLResponse>): Observable<LengthenURLResponse> {
        val shortUrl = FlipboardManager.instance.sharedPrefs.getString(KEY_PLAY_STORE_REFERRAL, null)
            ?: return Observable.empty()
        return FlipboardManager.instance.flapClient.api.lengthenUrl(shortUrl).compose(transformer)
    }
}
