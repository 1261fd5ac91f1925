package app.di

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.widget.Toast
import androidx.core.content.ContextCompat
import api.Service
import com.flipboard.branch.BranchAnalytics
import com.flipboard.branch.BranchSdk
import com.flipboard.data.models.BranchProperties
import com.flipboard.data.models.Magazine
import com.flipboard.data.models.ValidSectionLink
import config.RemoteConfig
import core.AppInfo
import core.AppPreferences
import data.Data
import flipboard.activities.LaunchActivity
import flipboard.activities.ServiceLoginActivity
import flipboard.gui.section.SectionLauncher
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import mastodon.MastodonRepository
import okhttp3.Interceptor
import res.Drawables
import app.logging.CrashLogger
import services.ServiceType
import user.UserStore
import flipboard.model.Magazine as UserMagazine

/**
 * The app's bindings for the component: the manager, the stores' sources and the actions the view
 * models are given, each built from the running app ([FlipboardManager] and its user).
 */
object AppModule {

    private val user get() = FlipboardManager.instance.user

    /** The user's own magazines, as the pickers show them. */
    fun myMagazines(): () -> List<Magazine> = { user.magazines.orEmpty().map { it.toPickerMagazine() } }

    /** The magazines the user contributes to. */
    fun contributorMagazines(): () -> List<Magazine> = { user.contributorMagazines.orEmpty().map { it.toPickerMagazine() } }

    /** Whether the user's account email is confirmed. */
    fun emailConfirmed(): () -> Boolean = { user.getAccount(ServiceType.flipboard.name)?.userService?.confirmedEmail == true }

    /** The intent that shares an invite link made for [BranchProperties]. */
    fun inviteIntentFactory(context: Context): (String, BranchProperties) -> Intent = { link, properties ->
        Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, properties.title)
            .putExtra(Intent.EXTRA_TEXT, link)
    }

    fun branchProvider(): BranchAnalytics = BranchAnalytics()

    /**
     * Opens the login of a service (context, service, where it was opened from); the callback is told
     * whether the user now has an account for it.
     */
    fun loginLauncher(): @JvmSuppressWildcards (Context, String, String, (Boolean) -> Unit) -> Unit = { context, service, navFrom, onResult ->
        val intent = Intent(context, ServiceLoginActivity::class.java)
            .putExtra("service", service)
            .putExtra("extra_usage_login_opened_from", navFrom)
        val activity = ads.ViewUtils.findActivity(context)
        if (activity != null) {
            activity.startActivityWithCallback(intent, REQUEST_SERVICE_LOGIN) { _, _, _ ->
                onResult(user.getAccount(service) != null)
            }
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** The placeholder avatar, sized to the given pixels, for a user without a picture. */
    fun avatarFactory(context: Context): (String, Int) -> Drawable = { _, size ->
        ContextCompat.getDrawable(context, Drawables.avatar_placeholder)!!.mutate().also { it.setBounds(0, 0, size, size) }
    }

    /** Starts the launch screen, which routes the user on; the argument is where it came from. */
    fun launchActivityStarter(context: Context): (String) -> Unit = { navFrom ->
        context.startActivity(LaunchActivity.createIntent(context, navFrom).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** The user's name on the app's own account. */
    fun defaultAccountName(context: Context): () -> String = {
        val account = user.getAccount(ServiceType.flipboard.name)
        account?.name ?: account?.screenName ?: ""
    }

    fun appInfo(): AppInfo = AppInfo(FlipboardManager.instance)

    fun createServiceNameResolver(): Data = Data()

    /** Reports a user to the server (context, user id, section id, service, where it was reported from). */
    fun reportUserAction(): (Context, String, String, String, String) -> Unit = { context, userId, sectionId, _, _ ->
        FlipboardManager.instance.flapClient.api.reportUser(userId, sectionId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { e -> CrashLogger().exception(e) })
        Unit
    }

    /**
     * The manager with the app's interceptors and the user's API parameters, syncing the user at
     * its start with [UserStore.syncUser], and the attribution client that makes its invite links.
     */
    fun createFlipboardManager(
        context: Context,
        interceptors: List<Interceptor>,
        branchSdk: BranchSdk,
        apiParamsInterceptor: UserStore,
    ): FlipboardManager = FlipboardManager(context, interceptors + apiParamsInterceptor, branchSdk, apiParamsInterceptor.syncUser)

    fun createApiClient(prefs: SharedPreferences): AppPreferences = AppPreferences(prefs)

    fun cacheStore(): RemoteConfig = RemoteConfig()

    /** Opens a section link's feed (context, link, where it was opened from). */
    fun sectionLinkOpener(): (Context, ValidSectionLink, String) -> Unit = { context, link, navFrom ->
        SectionLauncher.createFromValidLink(link).open(context, navFrom)
    }

    fun createFlapManager(manager: FlipboardManager, service: Service): MastodonRepository = MastodonRepository(manager, service)

    fun createErrorLogger(): CrashLogger = CrashLogger()

    /** Whether the user is logged in to the named service. */
    fun serviceLoginCheck(): (String) -> Boolean = { service -> user.getAccount(service) != null }

    fun mutedAuthors(): () -> List<String> = { user.mutedAuthorIds.orEmpty() }

    /** The user's avatar URL on the named service (empty without an account there). */
    fun accountIdLookup(): (String) -> String = { service -> user.getAccount(service)?.profileImage.orEmpty() }

    /** Writes a value under a key into the app's prefs. */
    fun credentialsWriter(): (String, String) -> Unit = { key, value ->
        FlipboardManager.instance.prefs.edit().putString(key, value).apply()
    }

    /** Likes a social item (the item's social id, its section id) on the server. */
    fun socialActivityLiker(): (String, String) -> Unit = { socialId, _ ->
        FlipboardManager.instance.flapClient.api.likeItem(socialId)
            .subscribeOn(Schedulers.io())
            .subscribe({ }, { e -> CrashLogger().exception(e) })
        Unit
    }

    /** The community guidelines page, from the app config. */
    fun communityGuidelinesUrl(): () -> String = { flipboard.service.AppConfig.get().communityGuidelinesURLString.orEmpty() }

    /** Shows a message (title, text, where it came from) as a toast over the app. */
    fun messageDisplayer(): (String, String, String) -> Unit = { title, message, _ ->
        Toast.makeText(FlipboardManager.instance.appContext, listOf(title, message).filter { it.isNotBlank() }.joinToString("\n"), Toast.LENGTH_LONG).show()
    }

    /** The email of the user's own account. */
    fun accountEmail(): () -> String = { user.getAccount(ServiceType.flipboard.name)?.email.orEmpty() }

    /** Syncs the user's state with the server now. */
    fun syncUserAction(): () -> Unit = { FlipboardManager.instance.user.syncNow() }

    /** A usage event (category, action, section id, where it came from). */
    fun usageEventFactory(): (UsageEvent.EventCategory, UsageEvent.EventAction, String, String) -> UsageEvent = { category, action, sectionId, navFrom ->
        UsageEvent.create(action, category)
            .set(UsageEvent.CommonEventData.section_id, sectionId)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
    }

    private fun UserMagazine.toPickerMagazine() = Magazine(
        id = remoteid,
        title = title.orEmpty(),
        imageUrl = image?.smallestAvailableUrl,
        itemCount = itemCount,
        isPrivate = magazineVisibility == flipboard.service.MagazineVisibility.privateMagazine,
    )

    private const val REQUEST_SERVICE_LOGIN = 7301
}
