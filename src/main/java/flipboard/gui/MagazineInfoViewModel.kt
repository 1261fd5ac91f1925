/*
 * Holds the state of the magazine info dialog for one bound section and rebuilds it from that
 * section, the signed-in user, the shared preferences and the contributor list held here. Call
 * bind first: every other method returns early while no section is bound. After bind the state is
 * built at once, then rebuilt when the contributors arrive from the repository. Each later action
 * makes its request and then rebuilds the state through buildState, so the dialog follows the new
 * follow, contributor and notification status.
 */
package flipboard.gui

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import app.util.observeOnMainThread
import app.util.subscribeOnIo
import com.flipboard.data.models.Commentary
import com.flipboard.data.models.ValidSectionLink
import flipboard.model.Author
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.GlobalPrefs
import flipboard.service.Section
import magazineinfo.MagazineInfoRepository
import storage.ContentStore

/**
 * The state behind the magazine info dialog: the magazine's head and description, what the user
 * can do with it (follow, unfollow, or nothing as its owner), what they can do as a contributor,
 * and whether they get its notifications.
 */
class MagazineInfoViewModel(
    private val repository: MagazineInfoRepository,
    private val contentStore: ContentStore,
    private val sectionLinkHandler: (Context, ValidSectionLink, String) -> Unit,
) : ViewModel() {

    /**
     * buildState picks one value per state: Owner for the owner, otherwise Unfollow if the user
     * follows the magazine, then Follow if they can follow it, else None.
     */
    enum class ActionType {
        Owner,
        Follow,
        Unfollow,
        None,
    }

    /**
     * buildState sets Leave for a contributor who is not the owner, and Verify for an owner
     * without a verified email.
     */
    enum class ContributorAction {
        Leave,
        InviteOthers,
        Verify,
        None,
    }

    class State(
        val title: String,
        val author: Author?,
        val isCurrentUserAuthor: Boolean,
        val contributors: List<Commentary>,
        /** The signed-in user's own entry among the contributors, if they are one. */
        val commentary: Commentary?,
        val thumbnailUrl: String?,
        val description: String?,
        val action: ActionType,
        val contributorAction: ContributorAction,
        val notificationsEnabled: Boolean,
    )

    /**
     * Null until bind; onAction, onLeave, removeContributor and setNotificationsEnabled do nothing
     * while it is null.
     */
    private var section: Section? = null

    /** The magazine's contributors as the server lists them; empty until they have loaded. */
    private var contributors: List<Commentary> = emptyList()

    /**
     * A Compose state, so each assignment recomposes whatever reads it; only this class assigns
     * it.
     */
    var state: State? by mutableStateOf(null)
        private set

    /**
     * Shows the magazine of [section].
     */
    fun bind(section: Section) {
        this.section = section
        // Cleared so the first state of a new magazine does not list the contributors of the one
        // bound before.
        contributors = emptyList()
        state = buildState(section)
        repository.contributors(section.remoteId).subscribeOnIo().observeOnMainThread().subscribe({
            // Identity check: if bind was called again for another section while this request ran,
            // its late result is dropped.
            if (this.section === section) {
                contributors = it
                state = buildState(section)
            }
        }, { FlipboardManager.instance.log.warning("contributors of %s: %s", section.remoteId, it.message) })
    }

    /**
     * The head button: follows a magazine the user does not follow, unfollows one they do. The
     * owner's button does nothing.
     */
    fun onAction() {
        val section = section ?: return
        val user = FlipboardManager.instance.user
        // Acts on the action the dialog last showed, not on one computed again from the section.
        when (state?.action) {
            ActionType.Follow -> user.followSectionAsync(section, true, true, NAV_FROM, section.adMetricValues?.follow, null, NAV_FROM) {
                // The callback may pass null, in which case the bound section is used to rebuild.
                state = buildState(it ?: section)
            }
            ActionType.Unfollow -> {
                user.unfollowSection(section, false, NAV_FROM, section.adMetricValues?.unfollow, null, NAV_FROM)
                state = buildState(section)
            }
            else -> Unit
        }
    }

    /**
     * Takes the user off the magazine's contributors.
     */
    fun onLeave() {
        val section = section ?: return
        val magazineTarget = section.meta.magazineTarget ?: return
        val userId = FlipboardManager.instance.user.uid ?: return
        FlipboardManager.instance.flap.removeContributor(magazineTarget, userId, object : FlapClient.ResponseCallback<Map<String, Any>> {
            override fun onSuccess(result: Map<String, Any>) {
                FlipboardManager.instance.post { state = buildState(section) }
            }

            override fun onError(message: String) {
                FlipboardManager.instance.log.warning("leaving %s failed: %s", magazineTarget, message)
            }
        })
    }

    /**
     * The owner takes a contributor off the magazine.
     */
    fun removeContributor(contributor: Commentary) {
        val section = section ?: return
        val magazineTarget = section.meta.magazineTarget ?: return
        val userId = contributor.userId ?: return
        FlipboardManager.instance.flap.removeContributor(magazineTarget, userId, object : FlapClient.ResponseCallback<Map<String, Any>> {
            override fun onSuccess(result: Map<String, Any>) {
                // Drops the removed contributor from the held list by equality before rebuilding,
                // so the list changes without loading it again.
                FlipboardManager.instance.post { contributors = contributors - contributor; state = buildState(section) }
            }

            override fun onError(message: String) {
                FlipboardManager.instance.log.warning("removing %s from %s failed: %s", userId, magazineTarget, message)
            }
        })
    }

    fun setNotificationsEnabled(enabled: Boolean) {
        val section = section ?: return
        // SharedPreferences.apply updates the in-memory value at once, so the buildState below
        // already reads the new setting.
        GlobalPrefs.getGlobalUserSharedPrefs().edit().putBoolean(notificationsKey(section), enabled).apply()
        state = buildState(section)
    }

    /**
     * Opens the profile of a contributor.
     */
    fun openContributor(context: Context, contributor: Commentary) {
        val userId = contributor.userId ?: return
        sectionLinkHandler(
            context,
            ValidSectionLink(Section.userSectionId(userId), contributor.authorDisplayName, userID = userId, username = contributor.authorUsername),
            NAV_FROM
        )
    }

    private fun buildState(section: Section): State {
        val user = FlipboardManager.instance.user
        val owner = section.isOwnedBy(user)
        // An owner is never treated as a contributor, so the two contributor actions never clash.
        val contributor = !owner && user.isContributorSection(section)
        val meta = section.meta
        val author = Author().also {
            it.userid = meta.userid
            it.authorUsername = meta.authorUsername
            it.authorDisplayName = meta.authorDisplayName
            it.authorImage = meta.authorImage
        }
        // The user's own entry, made from their flipboard account, for a non-owner contributor.
        val self = if (contributor) {
            val account = user.getAccount("flipboard")
            Commentary(
                id = user.uid ?: "",
                authorDisplayName = account?.name,
                authorUsername = account?.screenName,
                userId = user.uid,
            )
        } else {
            null
        }
        // The user's own entry comes first and any server entry with their uid is filtered out, so
        // server [A, me, B] shows as [self, A, B].
        return State(
            title = section.title ?: "",
            author = author,
            isCurrentUserAuthor = owner,
            contributors = listOfNotNull(self) + contributors.filter { it.userId != user.uid },
            commentary = self,
            thumbnailUrl = section.imageUrl,
            description = meta.description,
            action = when {
                owner -> ActionType.Owner
                section.isFollowedBy(user) -> ActionType.Unfollow
                section.isFollowable(user) -> ActionType.Follow
                else -> ActionType.None
            },
            contributorAction = when {
                contributor -> ContributorAction.Leave
                owner && !user.hasVerifiedEmail() -> ContributorAction.Verify
                else -> ContributorAction.None
            },
            notificationsEnabled = GlobalPrefs.getGlobalUserSharedPrefs().getBoolean(notificationsKey(section), true),
        )
    }

    /**
     * One key per magazine, built from its remote id.
     */
    private fun notificationsKey(section: Section) = "magazine_notifications_" + section.remoteId

    private companion object {
        const val NAV_FROM = "magazine_info"
    }
}
