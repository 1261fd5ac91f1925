package commentary

import api.Service
import coil.ImageLoader
import com.flipboard.commentary.CommentaryApi
import com.flipboard.commentary.CommentaryComposeBottomSheet
import com.flipboard.commentary.CommentaryService
import com.flipboard.commentary.CommentaryViewModel
import com.flipboard.commentary.FlipsCommentaryViewModel
import com.flipboard.commentary.LikesCommentaryViewModel
import flipboard.service.FlapBaseUrlOverride
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import app.logging.CrashLogger

/** Provides the commentary API to the app component. */
object CommentaryApiFactory {
    /**
     * The commentary API on the app's API client (which fills in the user's id), against the API
     * server the app is set to.
     */
    @JvmStatic
    fun provideCommentaryApi(
        service: Service,
        mutedAuthors: () -> List<String>,
        usageEventFactory: (UsageEvent.EventCategory, UsageEvent.EventAction, String, String) -> UsageEvent,
        crashLogger: CrashLogger,
    ): CommentaryApi {
        val baseUrl = FlapBaseUrlOverride.getBaseUrl()
        val commentaryService = Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(FlipboardManager.instance.flipboardApi.okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(CommentaryService::class.java)
        return CommentaryApi(commentaryService, mutedAuthors, usageEventFactory)
    }
}

/** Member injection of the commentary sheet by the fragment component. */
interface CommentaryHooks {
    fun injectCommentaryEntry(instance: CommentaryComposeBottomSheet)
}

/** Sets the injected fields of the commentary sheet. */
object CommentaryInjector {
    @JvmStatic
    fun injectImageLoader(instance: CommentaryComposeBottomSheet, imageLoader: ImageLoader) {
        instance.imageLoader = imageLoader
    }
}

/** The keys the commentary view models are registered under: their class names. */
object CommentaryViewModelKey {
    @JvmStatic
    fun provide(): String = CommentaryViewModel::class.java.name
}

object FlipsCommentaryViewModelKey {
    @JvmStatic
    fun provide(): String = FlipsCommentaryViewModel::class.java.name
}

object LikesCommentaryViewModelKey {
    @JvmStatic
    fun provide(): String = LikesCommentaryViewModel::class.java.name
}
