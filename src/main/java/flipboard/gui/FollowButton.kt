/*
 * Shows a follow control that flips between a follow view and a following view, and turns taps
 * into follow or unfollow actions for the assigned section. Both constructors inflate the same
 * layout and wire the two child buttons to setFollowing. A callback set through
 * setOnFollowButtonClicked takes over completely, and the flipper then only mirrors the requested
 * state. Without that callback, setFollowing passes through login, private-section, magazine and
 * confirmation checks before calling the user session. The displayed child is then kept in step by
 * the section setter, by onAttachedToWindow and by session events received while attached.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.DialogFragment
import com.google.android.material.snackbar.Snackbar
import app.dialog.DialogListenerAdapter
import app.dialog.OptionsDialogFragment
import flipboard.activities.AccountLoginActivity
import flipboard.activities.LoginOrigin
import flipboard.activities.SectionLoginOrigin
import flipboard.gui.board.BoardActions
import flipboard.gui.board.BoardPersonalizer
import flipboard.io.FavoritesManager
import flipboard.model.Ad
import flipboard.model.toValidSectionLink
import flipboard.service.ConfigSettingStore
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionUserSession
import flipboard.service.UserSession2
import flipboard.toolbox.usage.UsageEvent
import helpers.flipboardActivity as activityOf
import ads.SignInHelper.hasPendingAccountDetails
import ads.BriefingNavigator.openSectionLink
import helpers.showSnackbar
import helpers.SnackbarUtil.showSnackbar as showSnackbarText
import common.bindTo as takeUntilDetached
import resources.AnimationResources
import resources.Dimens
import resources.Dimens2
import resources.Drawables
import resources.Layouts
import resources.ResIds
import resources.StringRes
import app.util.ColorUtils
import app.util.Strings
import toolbox.getColorCompat
import toolbox.getDrawableCompat
import app.util.observeOnMainThread
import flipboard.gui.bindView as bind

class FollowButton : FrameLayout {
    /**
     * Origin label passed with follow, unfollow and login calls; it defaults to the button's own
     * label.
     */
    var from: String = "follow_button"
    var feedId: String? = null
    var ad: Ad? = null
    /**
     * Set through setRequireAccount, which also restyles the follow button.
     */
    private var requireAccount: Boolean = false
    var section: Section? = null
        set(section) {
            field = section
            // The section's own follow state drives the flipper only when no callback has taken
            // over.
            if (section != null && onFollowButtonClicked == null) {
                followingButtonFlipper.updateFlipper(section.isFollowing)
            }
        }
    /**
     * When set, taps call this instead of any session, login or dialog logic in setFollowing.
     */
    private var onFollowButtonClicked: ((section: Section, isFollowing: Boolean) -> Unit)? = null
    /**
     * Filled by the overridden setOnClickListener and fired after each child tap, once
     * setFollowing has run.
     */
    private var clickListener: OnClickListener? = null
    var onShowPersonalizeSheet: (() -> Unit)? = null

    private val followButton: TextView by bind(ResIds.r6)

    private val followingButton: FLChameleonImageView by bind(ResIds.C6)

    private val followingButtonFlipper: ViewFlipper by bind(ResIds.q6)

    /**
     * Inflates with attachToRoot true so the bound child views exist before the listeners and
     * flipper animations are set; the second constructor repeats the same steps.
     */
    constructor(context: Context) : super(context) {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(Layouts.d1, this, true)
        followButton.setOnClickListener { onFollowClicked(it) }
        followingButton.setOnClickListener { onUnfollowClicked(it) }
        followingButtonFlipper.inAnimation = AnimationUtils.loadAnimation(FlipboardManager.instance.context, AnimationResources.a)
        followingButtonFlipper.outAnimation = AnimationUtils.loadAnimation(FlipboardManager.instance.context, AnimationResources.b)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(Layouts.d1, this, true)
        followButton.setOnClickListener { onFollowClicked(it) }
        followingButton.setOnClickListener { onUnfollowClicked(it) }
        followingButtonFlipper.inAnimation = AnimationUtils.loadAnimation(FlipboardManager.instance.context, AnimationResources.a)
        followingButtonFlipper.outAnimation = AnimationUtils.loadAnimation(FlipboardManager.instance.context, AnimationResources.b)
    }

    private fun onFollowClicked(v: View) {
        setFollowing(true)
        clickListener?.onClick(this)
    }

    private fun onUnfollowClicked(v: View) {
        setFollowing(false)
        clickListener?.onClick(this)
    }

    /**
     * Opens the sheet only for a personalizable section, a logged-in user and a favorites count
     * below the configured maximum; with a maximum of 5 and 5 favorites, nothing is shown.
     */
    private fun tryShowPersonalizeSheet(section: Section) {
        if (section.isPersonalizable && !FlipboardManager.instance.user.isLoggedOut) {
            if (FavoritesManager.count() < ConfigSettingStore.getConfig().maxFavoritesCount) {
                onShowPersonalizeSheet?.invoke()
                BoardActions.showPersonalize(
                    activityOf(),
                    section,
                    UsageEvent.MethodEventData.personalize,
                    "follow_button",
                    StringRes.Z1,
                    StringRes.q7
                ) {
                    // The chosen result is applied to the same section under the same origin
                    // label.
                    BoardPersonalizer.applyResult(activityOf(), section, "follow_button", it)
                }
            }
        }
    }

    private fun setFollowing(following: Boolean) {
        // A tap with no section assigned does nothing.
        val section = section ?: return
        val onFollowButtonClicked = this.onFollowButtonClicked
        if (onFollowButtonClicked != null) {
            onFollowButtonClicked(section, following)
            // The flipper moves to the requested state at once, whatever the callback does.
            followingButtonFlipper.updateFlipper(following)
        } else {
            // Branches are tried in order, so an anonymous online user on an account-only button
            // is sent to the section link instead of following, before the pending-details check
            // is reached.
            if (following && requireAccount && FlipboardManager.instance.user.isAnonymousAndOnline) {
                openSectionLink(
                    activityOf(),
                    section.toValidSectionLink(),
                    false,
                    from,
                    campaign = "briefing_plus_follow"
                )
            } else if (following && hasPendingAccountDetails() && requireAccount) {
                // After a successful login the same request runs again, so every branch is checked
                // against the new user state; a failed login changes nothing.
                AccountLoginActivity.startLogin(activityOf(), from, SectionLoginOrigin(section.remoteId)) { result ->
                    if (result.isSuccessful) {
                        setFollowing(following)
                    }
                }
            } else if (section.isPrivate && FlipboardManager.instance.user.isLoggedOut) {
                // Private section while logged out: retry after a successful login.
                OptionsDialogFragment().also {
                    it.setTitle(StringRes.b6)
                    it.setMessage(StringRes.U5)
                    it.setPositiveButtonText(StringRes.G7)
                    it.setNegativeButtonText(StringRes.F0)
                    it.setListener(object : DialogListenerAdapter() {
                        override fun onPositiveClick(dialog: DialogFragment) {
                            AccountLoginActivity.startLogin(activityOf(), "follow_button", LoginOrigin(section.remoteId)) { result ->
                                if (result.isSuccessful) {
                                    setFollowing(following)
                                }
                            }
                        }
                    })
                }.show(activityOf().supportFragmentManager, "login")
            } else if (section.isMagazine && FlipboardManager.instance.user.sections.size <= 2) {
                // Reached for both follow and unfollow taps on a magazine while the user has two
                // or fewer sections; only a message is shown.
                activityOf().messageHelper.show(context.getString(StringRes.Jc))
            } else {
                if (following) {
                    // The flipper is not changed here; within this class only the session event
                    // subscription from onAttachedToWindow moves it afterward. The personalize
                    // check is passed as the last argument.
                    FlipboardManager.instance.user.followSectionAsync(
                        section,
                        true,
                        true,
                        from,
                        section.adMetricValues?.follow,
                        ad,
                        feedId,
                        ::tryShowPersonalizeSheet
                    )
                    // Shown right after the async call is started, without waiting for its
                    // outcome.
                    showSnackbarText(this, Strings.format(context.getString(StringRes.ja), section.remoteId), Snackbar.LENGTH_SHORT)
                } else {
                    // Unfollowing in this branch waits for the user to confirm in a dialog.
                    showUnfollowConfirm(this, section, from, ad)
                }
            }
        }
    }

    fun setFollowingAligned(centerHorizontal: Boolean) {
        val params = followingButton.layoutParams as FrameLayout.LayoutParams
        // Centered, or vertically centered against the end edge.
        params.gravity = if (centerHorizontal) Gravity.CENTER else Gravity.CENTER_VERTICAL or Gravity.END
        followingButton.layoutParams = params
    }

    /**
     * Child 1 stands for following and child 0 for not following; the index is only assigned when
     * it differs from the current one.
     */
    fun ViewFlipper.updateFlipper(isFollowing: Boolean) {
        if (isFollowing && displayedChild != 1) {
            displayedChild = 1
        } else if (!isFollowing && displayedChild != 0) {
            displayedChild = 0
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Re-syncs on each attach, since the section's follow state may have changed while the
        // view was detached.
        val section = this.section
        if (section != null && onFollowButtonClicked == null) {
            followingButtonFlipper.updateFlipper(section.isFollowing)
        }

        // Keep the flipper in sync with follow changes made elsewhere
        if (!isInEditMode) {
            // Skipped in the layout editor. Events are narrowed to section sessions, dropped once
            // the view detaches and handled on the main thread; each applies only without a
            // callback and when its feed id matches the current section.
            UserSession2.eventBus.events()
                .filter { it is SectionUserSession }
                .map { it as SectionUserSession }
                .takeUntilDetached(this)
                .observeOnMainThread()
                .doOnNext { sectionUserSession ->
                    val eventSection = sectionUserSession.section
                    if (onFollowButtonClicked == null) {
                        val currentSection = this.section
                        if (currentSection != null && currentSection.matchesFeedId(eventSection.feedId)) {
                            followingButtonFlipper.updateFlipper(eventSection.isFollowing)
                        }
                    }
                }
                .subscribe()
        }
    }

    /**
     * Passing null restores the built-in follow flow and event syncing.
     */
    fun setOnFollowButtonClicked(value: ((section: Section, isFollowing: Boolean) -> Unit)?) {
        onFollowButtonClicked = value
    }

    /**
     * Swaps backgrounds and colors of both buttons between the inverted and the normal look.
     */
    fun setInverted(isInverted: Boolean) {
        if (isInverted) {
            followButton.setBackgroundResource(Drawables.v1)
            followButton.setTextColor(getColorCompat(context, Dimens.F))
            followingButton.setBackgroundResource(Drawables.t1)
            followingButton.setDefaultColorResource(Dimens.D)
        } else {
            followButton.setBackgroundResource(Drawables.H)
            followButton.setTextColor(getColorCompat(context, Dimens.J))
            followingButton.setBackgroundResource(Drawables.u1)
            followingButton.setDefaultColorResource(Dimens.p)
        }
    }

    /**
     * Stores the listener rather than passing it to the frame, so it fires only after a child
     * button tap.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        this.clickListener = l
    }

    fun setRequireAccount(requireAccount: Boolean) {
        this.requireAccount = requireAccount

        val layoutParams = followButton.layoutParams
        // Logged-out users get a fixed width from dimensions, logged-in users wrap content; the
        // params object is changed in place.
        layoutParams.width = if (FlipboardManager.instance.user.isLoggedOut) resources.getDimensionPixelOffset(Dimens2.p0) else ViewGroup.LayoutParams.WRAP_CONTENT

        //add icon when the user isn't logged in and component is restricted to logged in users
        if (FlipboardManager.instance.user.isLoggedOut && requireAccount) {
            val drawable = getDrawableCompat(activityOf(), Drawables.G)
            drawable.colorFilter = ColorUtils.colorFilterForResource(context, Dimens.T)
            // The icon is drawn at 65% of its natural size, truncated: a 24-pixel icon gets
            // 15-pixel bounds (24 × 0.65 = 15.6).
            drawable.setBounds(0, 0, (drawable.intrinsicWidth * .65).toInt(), (drawable.intrinsicHeight * .65).toInt())
            followButton.setCompoundDrawables(drawable, null, null, null)
            followButton.setText(StringRes.kd)
        } else {
            followButton.setCompoundDrawables(null, null, null, null)
            followButton.setText(StringRes.Gb)
        }
    }


    companion object {
        /**
         * Builds the unfollow confirmation with the section's remote id in the message; confirming
         * hands the section to addFollowedSection with the unfollow ad metrics, then shows a
         * snackbar, and cancelling does nothing.
         */
        private fun showUnfollowConfirm(button: View, section: Section, from: String, ad: Ad?) {
            val activity = button.activityOf()

            OptionsDialogFragment().also {
                it.setTitle(StringRes.l9)
                it.setMessage(activity.getString(StringRes.k9, section.remoteId))
                it.setPositiveButtonText(StringRes.Ic)
                it.setNegativeButtonText(StringRes.F0)
                it.setListener(object : DialogListenerAdapter() {
                    override fun onPositiveClick(dialog: DialogFragment) {
                        FlipboardManager.instance.user.addFollowedSection(section, true, from, section.adMetricValues?.unfollow, ad)
                        showSnackbar(button, activity, StringRes.Kc, Snackbar.LENGTH_SHORT)
                    }
                })
            }.showIfAlive(activity, "unfollow_confirmation")
        }
    }
}
