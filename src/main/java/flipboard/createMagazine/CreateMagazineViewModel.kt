/*
 * Backs a screen that creates a new magazine or edits an existing one. The UI binds to Compose
 * state holding the title, description, privacy flag and loading flag. Callers set the plain
 * fields (magazine, section, addToHome, usageSource, resultCallback, requestCode) before calling
 * save, which sends an API call off the main thread. Results arrive on the main thread and go to
 * the caller's onComplete, the optional resultCallback and usage tracking. Finally loadingState is
 * cleared.
 */
package flipboard.createMagazine

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.ViewModel
import ads.SocialUtils
import app.util.nullIfBlank
import app.util.observeOnMainThread
import app.util.subscribeOnIo
import rx.NoOpObserver
import flipboard.activities.BaseActivity
import flipboard.gui.board.trackEditAction
import flipboard.gui.board.BoardDialogs.trackMagazineCreated
import flipboard.io.SectionCreator
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import flipboard.service.MagazineVisibility
import flipboard.service.SectionFeedUpdater
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.core.Observable
import services.ServiceType

class CreateMagazineViewModel(
    private val currentUserName: () -> String,
    private val getAvatarUrl: (String) -> String,
    private val getAvatarDrawable: (String, Int) -> Drawable,
) : ViewModel() {

    var addToHome: Boolean = false
    var usageSource: String? = null

    var magazineTitle: String? = null
    var description: String? = null
    var magazineDescription: String? = null
    var magazine: Magazine? = null
    var section: Section? = null
    var methodEventData: UsageEvent.MethodEventData? = null
    var resultCallback: BaseActivity.ActivityResultCallback? = null
    var requestCode: Int = 0

    /**
     * Computed once at construction from the flipboard service name and never refreshed
     * afterwards.
     */
    private var userAvatarUrl: String = getAvatarUrl(ServiceType.flipboard.name)

    // The author's avatar when editing someone else's magazine, otherwise the current user's
    val avatarUrl: String?
        get() {
            val mag = magazine
            return if (mag != null && mag.author?.userid != FlipboardManager.instance.user.userId) {
                mag.author.authorImage.smallestAvailableUrl
            } else {
                userAvatarUrl
            }
        }

    /**
     * Uses the same ownership test as avatarUrl. For a new magazine or one the user owns,
     * isCurrentUser true returns the user's name followed by " (You)", and false returns the bare
     * name.
     */
    fun getAuthorDisplayName(isCurrentUser: Boolean = true): String {
        val mag = magazine

        return if (mag != null && mag.author?.userid != FlipboardManager.instance.user.userId) {
            mag.author.authorDisplayName
        } else if (isCurrentUser) {
            "${currentUserName()} (You)"
        } else {
            currentUserName()
        }
    }

    /**
     * Both fields start empty with the cursor at 0; onCleared resets them the same way.
     */
    var titleState by mutableStateOf(TextFieldValue("", TextRange(0)))

    var descriptionState by mutableStateOf(TextFieldValue("", TextRange(0)))

    var privateState by mutableStateOf(false)

    /**
     * True from the start of a save until the request's doFinally runs.
     */
    var loadingState by mutableStateOf(false)

    // status: 1 on success, 0 on failure
    private fun trackEdits(section: Section, status: Int, didEditTitle: Boolean, didEditPrivacy: Boolean) {
        if (didEditTitle) {
            trackEditAction(section, UsageEvent.EventDataType.edit_title_description, methodEventData, usageSource.orEmpty(), status)
        }

        if (didEditPrivacy) {
            trackEditAction(section, UsageEvent.EventDataType.edit_privacy, methodEventData, usageSource.orEmpty(), status)
        }
    }

    private fun createMagazine(onComplete: (magazine: Magazine?, exception: Throwable?) -> Unit) {
        loadingState = true

        val visibility = if (privateState) {
            MagazineVisibility.privateMagazine
        } else {
            MagazineVisibility.publicMagazine
        }

        FlipboardManager.instance.flapClient.api.createMagazine(
            titleState.text,
            descriptionState.text.nullIfBlank(),
            visibility.key,
        )
            .subscribeOnIo()
            .map { it.magazine ?: throw IllegalArgumentException("Server sent a null magazine") }
            .flatMap { magazine ->
                FlipboardManager.instance.user.addMagazine(magazine)

                if (addToHome) {
                    val newSection = Section(
                        magazine.remoteid,
                        "magazine",
                        magazine.title,
                        "flipboard",
                        null,
                        magazine.magazineVisibility == MagazineVisibility.privateMagazine,
                    )
                    // Maps back to the magazine so downstream always receives the Magazine,
                    // whatever addSection emits.
                    SectionCreator.addSection(newSection, "magazine_creation").map { magazine }
                } else {
                    Observable.just(magazine)
                }
            }
            .observeOnMainThread()
            .doOnError { e ->
                onComplete(null, e)
                // Failure is tracked with status 0 and no description length.
                trackMagazineCreated(visibility, 0, usageSource, null)
            }
            .doOnNext { magazine ->
                resultCallback?.let {
                    // The result carries the new id and whether it was added to home.
                    val data = Intent().apply {
                        putExtra("magazine_id", magazine.remoteid)
                        putExtra("add_to_home", addToHome)
                    }

                    it.onResult(requestCode, Activity.RESULT_OK, data)
                }
                onComplete(magazine, null)

                trackMagazineCreated(
                    visibility,
                    1,
                    usageSource,
                    magazine.description?.length,
                    SocialUtils.stripAuthPrefix(magazine.remoteid),
                    magazine.title,
                )
            }
            .doFinally {
                // Runs after both success and error, so the loading indicator always clears.
                loadingState = false
            }
            .subscribe(NoOpObserver())
    }

    private fun updateMagazine(
        section: Section,
        magazine: Magazine,
        onComplete: (magazine: Magazine?, e: Throwable?) -> Unit,
    ) {
        loadingState = true

        val title = titleState.text
        val description = descriptionState.text
        // Compares against the magazine's stored values before they are updated. For example, an
        // unchanged title with a changed description gives true.
        val isEditingTitleOrDescription = magazine.title != title || magazine.description != description

        val visibility = if (privateState) {
            MagazineVisibility.privateMagazine
        } else {
            MagazineVisibility.publicMagazine
        }

        // True only when the chosen visibility differs from the stored one.
        val isEditingIsPrivate = visibility != magazine.magazineVisibility

        FlipboardManager.instance.flapClient.api.editMagazineSettings(
            magazine.magazineTarget,
            visibility.key,
            title,
            description,
            magazine.magazineContributorsCanInviteOthers,
        )
            .subscribeOnIo()
            .observeOnMainThread()
            .doOnNext {
                // A reply with success false is treated as a failure and reported through a
                // RuntimeException, not the error path.
                if (it.success) {
                    // The local magazine is changed only after the server accepts the edit; it is
                    // then saved and its section feed refreshed.
                    magazine.title = title
                    magazine.description = description
                    magazine.magazineVisibility = visibility

                    FlipboardManager.instance.user.saveMagazine(magazine)
                    SectionFeedUpdater.refreshSection(section, false, true)

                    trackEdits(section, 1, isEditingTitleOrDescription, isEditingIsPrivate)
                    // Unlike creation, the edit result carries only the magazine id.
                    val data = Intent().apply {
                        putExtra("magazine_id", magazine.remoteid)
                    }
                    resultCallback?.onResult(requestCode, Activity.RESULT_OK, data)
                    onComplete(magazine, null)
                } else {
                    trackEdits(section, 0, isEditingTitleOrDescription, isEditingIsPrivate)
                    onComplete(null, RuntimeException("Magazine Update Failed"))
                }
            }
            .doOnError {
                // Transport or parsing errors are tracked as failed edits for whichever aspects
                // changed.
                trackEdits(section, 0, isEditingTitleOrDescription, isEditingIsPrivate)
                onComplete(null, it)
            }
            .doFinally {
                loadingState = false
            }
            .subscribe(NoOpObserver())
    }

    fun save(onComplete: (magazine: Magazine?, e: Throwable?) -> Unit) {
        val editMagazine = magazine
        val section = section

        // Both section and magazine are needed to edit; if either is null, a new magazine is
        // created instead.
        if (section != null && editMagazine != null) {
            updateMagazine(section, editMagazine, onComplete)
        } else {
            createMagazine(onComplete)
        }
    }

    override fun onCleared() {
        super.onCleared()

        // Resets the Compose state when the ViewModel is destroyed; the plain fields such as
        // magazine and section are left as they are.
        titleState = TextFieldValue("", TextRange(0))
        descriptionState = TextFieldValue("", TextRange(0))
        privateState = false
    }
}
