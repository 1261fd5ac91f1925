package api

import core.AppPreferences
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Converter

object ServiceFactory {
    /** A new [Service] on the given client, against the API server [preferences] name. */
    @JvmStatic
    fun create(
        module: ServiceModule,
        client: OkHttpClient,
        preferences: AppPreferences,
        paramsInterceptor: Interceptor,
        userInterceptor: Interceptor,
        converters: Set<Converter.Factory>,
    ): Service = module.create(client, preferences, paramsInterceptor, userInterceptor, converters)
}
