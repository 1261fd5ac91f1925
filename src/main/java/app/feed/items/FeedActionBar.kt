/*
 * Builds and lays out the action bar shown above a feed section, and fills it from a Section.
 * Construction inflates a layout and looks up the child views. onMeasure and onLayout then place
 * them by hand: the back button at the start edge, the buttons container at the end edge, and the
 * title centered in the space left, unless the full-width flipboard button is showing. bindSection
 * picks a logo or a text title and the share, flip and compose buttons, then calls
 * updateFollowAndPersonalizeButtons. That method can also be called alone to refresh the follow,
 * personalize and invite buttons.
 */
package app.feed.items

import ads.AttributionFormatter
import ads.ViewUtils
import ads.TextUtils2
import ads.SocialUtils
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.util.ColorUtils
import app.util.resolveAttrData
import app.util.resolveBooleanAttr
import com.flipboard.data.models.BranchProperties
import com.flipboard.data.models.ValidSectionLink
import flipboard.gui.ActionBarLayout
import flipboard.gui.FLMediaView
import flipboard.gui.FollowButton
import flipboard.service.ConfigSettingStore
import flipboard.service.DialogHelper
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import res.Colors
import res.Dimens2
import res.Layouts
import res.ResIds
import kotlin.math.max
import kotlin.math.min

class FeedActionBar(context: Context) : ActionBarLayout(context) {

    /**
     * The init block is declared before the view properties, so the layout is inflated before
     * their initializers call findViewById; moving it below them would make those lookups run
     * against an empty view.
     */
    init {
        LayoutInflater.from(context).inflate(Layouts.feed_action_bar, this)
        // Width fills the parent while height is fixed to the action_bar_height dimension.
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelSize(Dimens2.action_bar_height),
        )

        setBackgroundColor(context.resolveAttrData(Colors.actionBarBackground))
    }

    val backButton: View = findViewById(ResIds.package_action_bar_back_button)
    /**
     * The inner text is set once here from AttributionFormatter and tinted with the primary text
     * color; bindSection only toggles this button's visibility.
     */
    val flipboardButton: View = findViewById<View>(ResIds.package_action_bar_flipboard_button).also { view ->
        view.findViewById<TextView>(ResIds.flipboard_button_text).run {
            text = AttributionFormatter.format(context)
            setTextColor(context.resolveAttrData(Colors.textPrimary))
        }
    }

    /**
     * The header icon is tinted with the same primary text color as the text title.
     */
    val sectionTitleView: View = findViewById<View>(ResIds.package_action_bar_title).also { view ->
        view.findViewById<ImageView>(ResIds.header_icon).apply {
            colorFilter = ColorUtils.getColorFilter(
                context.resolveAttrData(Colors.textPrimary)
            )
        }
    }

    private val titleView: TextView = findViewById(ResIds.header_title)

    private val titleImageView: FLMediaView = findViewById(ResIds.header_title_image)

    private val buttonsContainer: View = findViewById(ResIds.package_action_bar_buttons_container)

    val personalizeButton: View = findViewById(ResIds.package_action_bar_personalize_button)

    val inviteButton: View = findViewById(ResIds.package_action_bar_invite_button)

    val shareButton: View = findViewById(ResIds.package_action_bar_share_button)

    val flipButton: ImageView = findViewById(ResIds.package_action_bar_flip_button)

    val flipComposeButton: View = findViewById(ResIds.package_action_bar_flip_compose_button)

    val followButton: FollowButton = findViewById(ResIds.package_action_bar_follow_button)

    val overflowButton: View = findViewById(ResIds.package_action_bar_overflow_button)

    /**
     * Coordinates are local to this view, so l, t, r, b bound the padded content box: a bar 1080
     * wide with 16 padding on each side gives l = 16 and r = 1064.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val l = paddingLeft
        val t = paddingTop
        val r = right - left - paddingRight
        val b = bottom - top - paddingBottom

        val rtl = layoutDirection == LAYOUT_DIRECTION_RTL
        // In RTL the start edge is the right side, so the back button is anchored at r instead of
        // l.
        val startX = if (rtl) r else l

        Helper.placeAtStart(backButton, startX, t, b, Gravity.CENTER_VERTICAL, rtl)
        // x starts at the end edge, opposite the back button, and is shifted by the value
        // placeAligned returns for the buttons container; that shifted x then bounds the title.
        var x = if (rtl) l else r
        x += Helper.placeAligned(buttonsContainer, x, t, b, Gravity.CENTER_VERTICAL, rtl)

        // When shown, the flipboard button takes the whole bar
        if (flipboardButton.visibility == VISIBLE) {
            Helper.fillArea(flipboardButton, l, t, r, b)
            // Returning here leaves the title unplaced; bindSection hides the title whenever it
            // shows the flipboard button.
            return
        }

        // idealTitleX is the offset from l that centers the title: in a box 1000 wide with a title
        // 200 wide it is 400, so a centered title spans 400 to 600.
        val idealTitleX = (r - l - Helper.widthOf(sectionTitleView)) / 2
        // In LTR with r = 1000 and idealTitleX = 400, x = 700 becomes 600 and the title is
        // centered, while x = 500 stays 500 and pushes the title toward the start; RTL mirrors
        // this with max against l + idealTitleX.
        x = if (rtl) max(x, l + idealTitleX) else min(x, r - idealTitleX)
        Helper.placeAligned(sectionTitleView, x, t, b, Gravity.CENTER_VERTICAL, rtl)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The back button and buttons container are measured first, against the full specs,
        // because their widths decide what is left for the title.
        measureChildView(backButton, widthMeasureSpec, heightMeasureSpec)

        measureChildView(buttonsContainer, widthMeasureSpec, heightMeasureSpec)
        // Their combined width is passed as used width, so the flipboard button and the title are
        // measured against only the remaining horizontal space, with no used height.
        val usedWidth = Helper.widthOf(backButton) + Helper.widthOf(buttonsContainer)
        val titleHSpace = usedWidth
        measureChildWithMargins(flipboardButton, widthMeasureSpec, titleHSpace, heightMeasureSpec, 0)
        measureChildWithMargins(
            sectionTitleView,
            widthMeasureSpec,
            titleHSpace,
            heightMeasureSpec,
            0,
        )
        // The bar reports the spec sizes as given, so its children never change its own size.
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            MeasureSpec.getSize(heightMeasureSpec),
        )
    }


    /**
     * The value goes straight to the follow button's from property and has no other effect on the
     * bar.
     */
    fun setNavFrom(from: String) {
        followButton.from = from
    }

    /**
     * curSection is the parent when one is given and drives the logo, buttons and follow state;
     * section is used only to pick the linked line of the title.
     */
    fun bindSection(section: Section, parentSection: Section?, communityNameids: List<ValidSectionLink>?, isNuthinNew: Boolean) {
        val curSection = parentSection ?: section
        // In this case only the three visibilities change before returning, so the title, logo,
        // buttons and follow state keep whatever an earlier bind set.
        if (isNuthinNew) {
            buttonsContainer.visibility = GONE
            sectionTitleView.visibility = GONE
            flipboardButton.visibility = VISIBLE
            return
        } else {
            buttonsContainer.visibility = VISIBLE
            sectionTitleView.visibility = VISIBLE
            flipboardButton.visibility = GONE
        }
        // A dark background picks the light masthead logo and a light one the dark logo; the theme
        // attribute defaults to false.
        val actionBarUsesDarkBackground = context.resolveBooleanAttr(Colors.usesDarkBackground, false)

        val logo =
            if (actionBarUsesDarkBackground) {
                curSection.feedSection.mastheadLogoLight
            } else {
                curSection.feedSection.mastheadLogoDark
            }

        // A logo with a valid URL replaces the text title, and the text path hides the image view,
        // so exactly one of the two shows after binding.
        if (logo != null && logo.hasValidUrl()) {
            titleView.visibility = GONE
            titleImageView.apply {
                setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                ImageLoader.createBuilder(context).withImage(logo).into(this)
                visibility = VISIBLE
            }
        } else {
            // The linked section's title is added below the parent's title unless both are the same
            titleView.apply {
                // Example: parent title "Cooking" and a community link for this section titled
                // "Baking" give "Cooking:\nBaking"; with no link matching this section's remoteId,
                // the parent title stands alone.
                text = if (parentSection != null && communityNameids != null) {
                    var newTitle = parentSection.title
                    communityNameids.firstOrNull { it.remoteId == section.remoteId }?.title?.let { titleForThis ->
                        if (titleForThis != newTitle) {
                            newTitle += ":\n$titleForThis"
                        }
                    }
                    // When the combined title is used, topic formatting follows the parent's
                    // isTopic, not the section's.
                    if (parentSection.isTopic) newTitle?.let { TextUtils2.formatTopicName(it) } else newTitle
                } else if (section.isTopic) section.title?.let { TextUtils2.formatTopicName(it) } else section.title
                setTextColor(context.resolveAttrData(Colors.textPrimary))
                visibility = VISIBLE
                titleImageView.visibility = GONE
            }
        }

        if (curSection.isCurated) {
            // curated sections offer share and flip instead of compose
            shareButton.visibility = VISIBLE
            flipButton.visibility = VISIBLE
            flipComposeButton.visibility = GONE
        } else {
            shareButton.visibility = GONE
            flipButton.visibility = GONE
            // Non-curated sections show the compose button only when the current user can edit
            // curSection.
            val user = FlipboardManager.instance.user
            flipComposeButton.visibility = if (curSection.isEditableBy(user)) VISIBLE else GONE
        }

        updateFollowAndPersonalizeButtons(curSection)
    }

    /**
     * Curated sections hide follow, personalize and invite and return early, so no invite listener
     * is attached for them.
     */
    fun updateFollowAndPersonalizeButtons(curSection: Section) {
        if (curSection.isCurated) {
            followButton.visibility = GONE
            personalizeButton.visibility = GONE
            inviteButton.visibility = GONE
            return
        }

        val fm = FlipboardManager.instance
        val cuser = fm.user
        val isUserSignedIn = !cuser.isLoggedOut

        val isValidForBranchSharing = isUserSignedIn &&
                curSection.isTopic &&
                curSection.isPersonalizable

        val flipboardAccount = cuser.getAccount("flipboard")
        val topicName = curSection.title

        // Every condition must hold: the fold flag set, the briefing plus flag unset, the branch
        // SDK enabled in config, a signed-in user, a personalizable topic, a flipboard account and
        // a non-null title.
        val showInviteButton =
            fm.isSamsungFold &&
            !fm.isBriefingPlus &&
            ConfigSettingStore.getConfig().enableBranchSDK &&
            isValidForBranchSharing &&
            curSection.isTopic &&
            flipboardAccount != null &&
            topicName != null

        // Follow and invite never show together, because showFollow requires showInviteButton to
        // be false; anonymous online users get no follow button either.
        val showFollow = !showInviteButton && curSection.isVisibleTo(cuser) && !cuser.isAnonymousAndOnline

        followButton.visibility = if (showFollow) VISIBLE else GONE
        inviteButton.visibility = if (showInviteButton) VISIBLE else GONE

        if (showFollow) {
            // The follow button is bound to the user's own section with the same remoteId when one
            // exists, otherwise to curSection.
            val userSection = cuser.findSectionByRemoteId(curSection.remoteId)
            val section = userSection ?: curSection
            followButton.section = section
            followButton.feedId = section.remoteId
            personalizeButton.visibility = GONE
        } else {
            // Personalize shows for topics and for sections that are locked but not unlocked, so a
            // non-topic section that is unlocked gets GONE.
            personalizeButton.visibility =
                if (!curSection.isTopic && (!curSection.isLocked || curSection.isUnlocked)) GONE else VISIBLE

            if (showInviteButton && topicName != null && flipboardAccount != null) {
                // The listener captures curSection, the account and the title as they were at bind
                // time.
                inviteButton.setOnClickListener { view ->
                    DialogHelper.showLoadingDialog(ViewUtils.getActivity(this))
                    // The job's completion handler dismisses the loading dialog again through
                    // runOnUiThread, so it also closes on failure, on cancellation or when
                    // createBranchInvite returns null.
                    GlobalScope.launch(Dispatchers.IO) {
                        // The service id falls back from the profile section's remoteid to the
                        // user service's service, then to the account's service; the section id
                        // has its auth prefix stripped.
                        fm.createBranchInvite(
                            context,
                            BranchProperties(
                                SocialUtils.stripAuthPrefix(curSection.remoteId),
                                flipboardAccount.userService?.profileSection?.remoteid ?: flipboardAccount.userService?.service ?: flipboardAccount.service,
                                cuser.uid,
                                flipboardAccount.name,
                                topicName,
                                flipboardAccount.profileImage,
                                "",
                                curSection.feedSection.sourceURL
                            )
                        )?.collectLatest { intent ->
                            withContext(Dispatchers.Main) {
                                // Each intent the flow emits is started on the main thread before
                                // the loading dialog is dismissed.
                                context.startActivity(intent)
                                DialogHelper.dismissDialogSafely(ViewUtils.getActivity(this@FeedActionBar), "loading")
                            }
                        }
                    }.invokeOnCompletion { ViewUtils.getActivity(this@FeedActionBar).run { runOnUiThread { DialogHelper.dismissDialogSafely(this, "loading") } } }
                }
            }
        }
    }
}
