/*
 * Builds the API Service on Retrofit against the base URL held in the preferences, and the
 * interceptor that fills in the app's query parameters. create adds that interceptor and then the
 * user interceptor to a copy of the given client, so each call gets both.
 */
package api

import core.AppInfo
import core.AppPreferences
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit

/** Builds the API [Service] and the interceptor that adds the app's parameters to its calls. */
class ServiceModule {

    /** Adds the app's version, device and language to every call that lacks them. */
    fun provideInterceptor(appInfo: AppInfo): Interceptor = Interceptor { chain ->
        val url = chain.request().url
        val builder = url.newBuilder()
        // Each parameter is added only when it is missing, so a call that sets its own keeps it:
        // with ?lang=de in the URL, only ver and device are appended.
        if (url.queryParameter("ver") == null) builder.addQueryParameter("ver", appInfo.appVersion)
        if (url.queryParameter("device") == null) builder.addQueryParameter("device", appInfo.deviceType)
        if (url.queryParameter("lang") == null) builder.addQueryParameter("lang", appInfo.language)
        chain.proceed(chain.request().newBuilder().url(builder.build()).build())
    }

    fun create(
        client: OkHttpClient,
        preferences: AppPreferences,
        paramsInterceptor: Interceptor,
        userInterceptor: Interceptor,
        converters: Set<Converter.Factory>,
    ): Service {
        val baseUrl = preferences.apiBaseUrl
        val retrofit = Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client.newBuilder().addInterceptor(paramsInterceptor).addInterceptor(userInterceptor).build())
            .also { builder -> converters.forEach { builder.addConverterFactory(it) } }
            .build()
        return Service(retrofit.create(Service.Endpoints::class.java))
    }
}
