package interceptors

import android.app.Application
import ads.CrashReportStarter
import ads.AdjustTracker
import ads.DayNightModeManager
import app.di.InMobiUnifiedIds
import core.AppInfo
import flipboard.io.RequestLogManager
import flipboard.service.FlipboardApi
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory
import sections.FollowStore
import sections.SectionRepository
import sections.SectionStoreModel
import user.MagazineStore

/**
 * The interceptors every HTTP client of the app shares (the manager's and the API service's, and
 * those built from the manager's): the request log. The list is shared, so one added later reaches both.
 */
object DefaultInterceptorsProvider {
    @JvmStatic
    fun provideDefaultInterceptors(): List<Interceptor> = arrayListOf(RequestLogManager.interceptor)
}

/** The interceptors of the API service's client alone. */
object AppInterceptorsProvider {
    @JvmStatic
    fun provideAppInterceptors(): List<Interceptor> = ArrayList()
}

object InterceptorListFactory {
    /** The API service's HTTP client: its own interceptors, then the shared ones. */
    @JvmStatic
    fun provideInterceptorList(appInterceptors: List<Interceptor>, defaultInterceptors: List<Interceptor>): OkHttpClient =
        OkHttpClient.Builder()
            .also { builder -> appInterceptors.forEach { builder.addInterceptor(it) } }
            .also { builder -> defaultInterceptors.forEach { builder.addInterceptor(it) } }
            .build()
}

object CoreInterceptorFactory {
    /**
     * The interceptor that gives the API service's calls the user's parameters (user id, device
     * ids, the user id in the path), the same the app's main API client adds.
     */
    @JvmStatic
    fun provideCoreInterceptor(
        appInfo: AppInfo,
        sectionRepository: SectionRepository,
        sectionStore: SectionStoreModel,
        followStore: FollowStore,
        magazineStore: MagazineStore,
    ): Interceptor = FlipboardApi.UserIdInterceptor()
}

object InterceptorEntryProvider {
    /** The API service reads its answers as JSON. */
    @JvmStatic
    fun provideInterceptorEntry(): Converter.Factory = GsonConverterFactory.create()
}

object ApplicationActionProvider {
    /**
     * What the application does once its manager has started: it applies the saved theme, starts
     * the crash reporter, the install attribution and the ad identity services.
     */
    @JvmStatic
    fun provideApplicationAction(): (Application) -> Unit = { application ->
        DayNightModeManager.applyMode()
        CrashReportStarter.start(application, CRASH_REPORTS_APP_SECRET)
        AdjustTracker.initialize(application, ATTRIBUTION_APP_TOKEN)
        InMobiUnifiedIds.initSdk(application)
    }

    // Placeholders, like the ad identity account id: the real keys are not part of the code.
    private const val CRASH_REPORTS_APP_SECRET = "YOUR_APP_CENTER_SECRET"
    private const val ATTRIBUTION_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN"
}
