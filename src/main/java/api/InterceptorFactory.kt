package api

import core.AppInfo
import core.AppPreferences
import okhttp3.Interceptor
import sections.SectionRepository
import sections.SectionStoreModel
import user.MagazineStore

object InterceptorFactory {
    /**
     * The interceptor that adds the app's parameters (from [appInfo]) to the service's calls. The
     * stores the component passes along are not needed to build it.
     */
    @JvmStatic
    fun provideInterceptor(
        module: ServiceModule,
        appInfo: AppInfo,
        sectionStore: SectionStoreModel,
        sectionRepository: SectionRepository,
        preferences: AppPreferences,
        magazineStore: MagazineStore,
    ): Interceptor = module.provideInterceptor(appInfo)
}
