/*
 * Builds the header shown above a topic or magazine section: a title, a follower count, back,
 * follow, personalize, invite and overflow controls, and an optional subsection bar. setItem binds
 * a section (or its parent, when one is given) and wires each click to its flow.
 * updateButtonVisibility decides which of personalize, invite and follow appear. It runs again
 * when the user-session event bus reports a follow change for the shown section.
 * shareSectionInvite shows a loading dialog, builds invite properties on an IO coroutine, starts
 * the returned intent and dismisses the dialog when the job ends.
 */
package flipboard.gui.topicheader

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.flipboard.data.models.BranchProperties
import com.flipboard.data.models.ValidSectionLink
import app.util.observeOnMainThread
import extensions.setTextOrHide
import flipboard.activities.BaseActivity
import flipboard.gui.FollowButton
import flipboard.gui.board.BoardActions
import flipboard.gui.board.BoardPersonalizer
import flipboard.gui.section.MetricFormatter
import flipboard.gui.section.SectionNavigator
import flipboard.service.ConfigSettingStore
import flipboard.service.DialogHelper
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionUserSession
import flipboard.service.UserSession2
import flipboard.space.SubsectionsListener
import flipboard.space.TopicSpaceSubsectionsBar
import flipboard.toolbox.usage.UsageEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import res.R
import rx.NoOpObserver
import ads.SocialUtils
import ads.TextUtils2
import common.bindTo as bindToLifecycle
import helpers.flipboardActivity as getActivity

class TopicHeaderView(context: Context) : ConstraintLayout(context) {

    /**
     * The section the header currently shows, which is the parent when setItem gets one.
     * Follow-change events are matched against it, and it stays null until setItem runs.
     */
    private var currentSection: Section? = null

    init {
        // Kotlin runs init blocks and property initializers in the order written, so the layout
        // must be inflated here, before the findViewById fields below look up their views.
        LayoutInflater.from(context).inflate(R.layout.topic_header_view, this)
        findViewById<View>(R.id.back_button).setOnClickListener { handleBackClick(it) }
    }

    private val tagText: TextView = findViewById(R.id.topic_header_tag)
    private val followerCountText: TextView = findViewById(R.id.topic_header_follower_count)
    private val followButton: FollowButton = findViewById(R.id.topic_header_follow_button)
    private val personalizeButton: View = findViewById(R.id.topic_header_personalize_button)
    private val inviteButton: View = findViewById(R.id.topic_header_invite_button)
    private val overflowButton: View = findViewById(R.id.topic_header_overflow_button)
    private val subsectionsBar: TopicSpaceSubsectionsBar = findViewById(R.id.topic_header_subsections_bar)

    /**
     * This block sits after the view fields because its handler calls updateButtonVisibility,
     * which reads them.
     */
    init {
        // Refresh the buttons when the follow state of the shown section changes
        UserSession2.eventBus.events()
                .filter { it is SectionUserSession }
                .map { it as SectionUserSession }
                .bindToLifecycle(this)
                .observeOnMainThread()
                .doOnNext { followingChangedEvent ->
                    if (currentSection?.getRemoteId() == followingChangedEvent.section.getRemoteId()) {
                        // Matching is by remote id, so an event carrying a different Section
                        // object for the same feed still refreshes the buttons.
                        updateButtonVisibility(followingChangedEvent.section)
                    }
                }
                .subscribe(NoOpObserver())
    }

    private fun handleBackClick(view: View) {
        getActivity().onBackPressed()
    }

    fun setItem(
            section: Section,
            parent: Section?,
            navFrom: String,
            railSubsectionsLink: List<ValidSectionLink>?,
            externalListener: SubsectionsListener?,
            subsectionClickListener: ((ValidSectionLink) -> Unit)?
    ) {
        // For a subsection opened under a parent, the title, follower count, follow state and
        // personalize use the parent. Invite, overflow and the subsection bar still receive the
        // child section.
        val vis = parent ?: section
        this.currentSection = vis
        tagText.text = vis.title?.let { TextUtils2.formatTopicName(it) }
        // A missing follower metric maps to an empty string before it reaches setTextOrHide.
        vis.getMetricObservable("follower")
                .map { m ->
                    m.get()?.let { MetricFormatter.format(context, it) } ?: ""
                }
                .observeOnMainThread().subscribe { countText -> setTextOrHide(followerCountText, countText) }

        followButton.from = navFrom
        personalizeButton.setOnClickListener { this.onPersonalizeClick(vis, it) }
        inviteButton.setOnClickListener { this.onInviteClick(section, it) }
        updateButtonVisibility(vis)
        overflowButton.setOnClickListener { this.onOverflowClick(section, parent, railSubsectionsLink, subsectionClickListener, it) }
        // The bar needs both the link list and the click listener. If either is null, it is hidden
        // and setItem returns early, after the overflow listener is already set.
        if (railSubsectionsLink == null || subsectionClickListener == null) {
            subsectionsBar.setSubsectionBarVisible(false)
            return
        }

        subsectionsBar.setSubsectionBarVisible(true)
        // The child section's remote id, not the parent's, is passed along with the links.
        subsectionsBar.setSubsectionLinks(railSubsectionsLink, section.getRemoteId(), externalListener, { link ->
            subsectionClickListener.invoke(link)
        })
    }

    private fun onPersonalizeClick(section: Section, view: View) {
        BoardPersonalizer.show(getActivity(), section,
                UsageEvent.MethodEventData.personalize, "layout_nav_bar") { shouldAddAnimation ->
            BoardPersonalizer.applyResult(getActivity(), section, "layout_nav_bar", shouldAddAnimation)
        }
    }

    private fun onInviteClick(section: Section, view: View) {
        shareSectionInvite(getActivity(), section)
    }

    private fun onOverflowClick(section: Section, parentSection: Section?,
                                sections: List<ValidSectionLink>?,
                                listener: ((ValidSectionLink) -> Unit)?,
                                view: View) {
        val sectionNavigator = SectionNavigator(getActivity(), section, parentSection, sections, listener)
        sectionNavigator.show()
    }

    private fun updateButtonVisibility(section: Section) {
        val user = FlipboardManager.instance.user
        // Being in the user's follow list is not enough for a user who is anonymous and online;
        // isFollowed is false for them.
        val isFollowed = section.isFollowedBy(user) && !user.isAnonymousAndOnline
        personalizeButton.visibility = if (isFollowed && section.isPersonalizable && !user.isLoggedOut()) View.VISIBLE else View.GONE

        val fm = FlipboardManager.instance

        // Invite is tied to personalize being visible. So it needs everything personalize needs,
        // plus invites enabled, no briefing-plus mode, the Branch SDK config flag, and a topic or
        // magazine section.
        inviteButton.visibility =
                if (personalizeButton.visibility == View.VISIBLE
                        && fm.isInviteEnabled()
                        && !fm.isBriefingPlus
                        && ConfigSettingStore.getConfig().getEnableBranchSDK()
                        && (section.isTopicSection() || section.isMagazineSection)) {
                    VISIBLE
                } else {
                    GONE
                }

        // The follow and invite buttons never show together. Follow appears whenever invite is
        // hidden, except to an anonymous user who is online.
        followButton.visibility = if (!user.isAnonymousAndOnline && inviteButton.visibility != VISIBLE) VISIBLE else GONE

        if (followButton.visibility == VISIBLE) {
            // Uses the user's own copy of the section, looked up by remote id, so the button
            // reflects the stored follow state. It falls back to the section passed in.
            val targetSection = user.findSectionById(section.getRemoteId())
                    ?: section
            followButton.section = targetSection
            followButton.feedId = targetSection.remoteId
        }
    }
}

/**
 * Shares an invite to [section]: the link the invite flow makes, with a loading dialog in [activity]
 * until it is there.
 */
fun shareSectionInvite(activity: BaseActivity, section: Section) {
    val user = FlipboardManager.instance.user
    val sourceAccount = user.getAccount("flipboard")

    val title = section.title

    // Without an account under the "flipboard" key or a section title, nothing happens and no
    // dialog is shown.
    if (sourceAccount != null && title != null) {
        DialogHelper.showLoadingDialog(activity)
        // The invite is built on the IO dispatcher. Results are handed back to the main thread for
        // startActivity and dialog dismissal.
        GlobalScope.launch(Dispatchers.IO) {
            // The section id has its auth prefix stripped. The sharer id falls back from the
            // profile section's remote id, to the user service's service, to the account's
            // service. If createBranchInvite returns null, nothing is collected and only the
            // completion handler dismisses the dialog.
            FlipboardManager.instance.createBranchInvite(
                    activity,
                    BranchProperties(
                            SocialUtils.stripAuthPrefix(section.getRemoteId()),
                            sourceAccount.userService?.profileSection?.remoteid
                                    ?: sourceAccount.userService?.service ?: sourceAccount.service,
                            FlipboardManager.instance.user.uid,
                            sourceAccount.name,
                            title,
                            sourceAccount.profileImage,
                            "",
                            section.feedSection.sourceURL
                    )
            )?.collectLatest { intent ->
                withContext(Dispatchers.Main) {
                    activity.startActivity(intent)
                    DialogHelper.dismissDialogSafely(activity, "loading")
                }
            }
        }.invokeOnCompletion { activity.runOnUiThread { DialogHelper.dismissDialogSafely(activity, "loading") } }
    }
}
