package app.selbenex

import en.w_2
import flipboard.service.FlipboardManager as AppManager
import flipboard.service.FlapBaseUrlOverride
import json.ItemDebugger

class SelbenexClientProvider {

    /**
     * Built on first access to client, so AppManager and its network manager must be ready by
     * then.
     */
    private val clientLazy = lazy {
        val okHttpClient = AppManager.instance.networkManager.okHttpClient.C()
            .apply {
                // Headers are read per request, so FlUserID reflects the user at send time, not at
                // client creation.
                M().add(w_2 { chain: w_2.a_2 ->
                    val original = chain.l()

                    // Request customization: add request headers
                    original.i().apply {
                        a("Accept", "application/json")
                        a("FlUserID", AppManager.instance.user.uid)
                        a("FlBackendHost", FlapBaseUrlOverride.getBaseUrl())
                    }.b().let {
                        chain.a(it)
                    }
                })
            }.b()

        // The trailing slash matters: the relative path issue resolves to .../rest/api/2/issue,
        // but without it to .../rest/api/issue.
        wn.b0_2.b_2()
            .d("https://selbenex.example/rest/api/2/")
            .g(okHttpClient)
            .a(xn.h_2.d())
            .b(yn.a_2.g(ItemDebugger.createRxScheduler()))
            .e()
            .b(SelbenexService::class.java)
    }

    val client: SelbenexService by clientLazy

    companion object
}
