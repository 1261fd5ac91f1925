/*
 * Lazily builds the Retrofit SelbenexService used for issue reporting. It reuses the manager's
 * OkHttp client, adding an interceptor that stamps JSON and user headers on each request. The base
 * URL comes from a global pref override when set, otherwise from the built-in default. All Rx
 * calls go through the RxJava3 adapter and JSON through ItemDebugger's Gson mapper.
 */
package app.selbenex

import flipboard.service.FlipboardManager
import flipboard.service.FlapBaseUrlOverride
import json.ItemDebugger
import okhttp3.Interceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class SelbenexClientProvider {

    /**
     * Built on first access to client, so FlipboardManager and its network manager must be ready by
     * then.
     */
    private val clientLazy = lazy {
        // newBuilder copies the existing client's settings, so the added interceptor affects only
        // this Selbenex client.
        val okHttpClient = FlipboardManager.instance.networkManager.okHttpClient.newBuilder()
            .apply {
                interceptors().add(Interceptor { chain: Interceptor.Chain ->
                    val original = chain.request()

                    // Request customization: add request headers
                    original.newBuilder().apply {
                        addHeader("Accept", "application/json")
                        // The uid and backend host are read per request, not once at build time,
                        // so a user switch shows up on the next call.
                        addHeader("FlUserID", FlipboardManager.instance.user.uid)
                        addHeader("FlBackendHost", FlapBaseUrlOverride.getBaseUrl())
                    }.build().let {
                        chain.proceed(it)
                    }
                })
            }.build()

        // The override pref is read once, when the lazy value is first built, so changing it later
        // has no effect on this instance.
        Retrofit.Builder()
            .baseUrl(flipboard.service.globalSharedPrefs.getString("pref_key_selbenex_base_url_override", null) ?: "https://selbenex.example/rest/api/2/")
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(ItemDebugger.getMapper()))
            .build()
            .create(SelbenexService::class.java)
    }

    val client: SelbenexService by clientLazy

    companion object
}
