/*
 * Extends the support Toolbar into an app bar that reads its own attributes, wraps its context in
 * one of two themes, and adds optional follow, busy, title and personalize views according to a
 * bit-flag attribute. Every menu click goes through one internal dispatcher that walks a shared
 * list of listeners, newest first, so initialize, bindMenu and updateAdDebugMenu can each add
 * handlers without replacing the earlier ones. bindMenu rebuilds the item actions menu from a
 * FeedItem's capabilities, and the tint helpers color the icons white or black depending on the
 * inverted flag. Title calls go to the toolbar's own text view, subtitle calls do nothing, and
 * dispatchDraw paints an optional divider along the bottom edge.
 */
package flipboard.gui.actionbar

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat

import com.google.android.gms.ads.MobileAds

import flipboard.gui.FLBusyView
import flipboard.gui.FLTextView
import flipboard.gui.FollowButton
import flipboard.gui.getLikeString
import flipboard.gui.board.BoardPersonalizer
import flipboard.gui.section.CommentTarget
import flipboard.gui.section.ActionContext as ItemActionContext
import flipboard.gui.section.CoreActionHandler as ItemActionHandler
import flipboard.gui.section.ItemOptions
import flipboard.gui.section.LikeTarget
import flipboard.gui.section.ShareUrlTarget
import flipboard.gui.section.TopicAction
import flipboard.model.ConfigService
import flipboard.model.FeedItem
import flipboard.preference.FLPreferenceActivity
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.GlobalPrefs
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.Logger
import flipboard.util.PhotoSaver
import flipboard.util.SocialActions as SocialHelper

import ads.AttributionFormatter
import ads.BriefingNavigator
import ads.DfpAdHelper
import ads.isSaveAllowed
import ads.activity

import commentary.CommentaryHeader

import app.usage.AdTracker as UsageHelper

import res.AnimationResources
import res.Attrs
import res.Colors
import res.Dimens2
import res.Drawables
import res.Fonts
import res.Layouts
import res.Menus
import res.ResIds
import res.StringRes
import res.Styleable
import res.Themes

import app.util.LazyProperty
import app.util.getColorCompat
import app.util.getDrawableCompat
import app.util.resolveBooleanAttr
import toolkit.tintDrawable
import toolkit.toMenuTitle

/**
 * The inverted flag picks white icon tints and the inverted color resources; otherwise tints are
 * black. Setup runs in a fixed order: the themed context is built before super, then
 * readAttributes, then initialize.
 */
class FLToolbar : Toolbar {
    private var followButton: FollowButton? = null
    private var personalizeButton: ImageView? = null
    private var commentaryView: TextView? = null
    private var titleView: FLTextView? = null
    private var loadingIndicatorView: FLBusyView? = null
    private var customTitleView: View? = null
    private var showNavigation = false
    private var showUpButton = false
    private var inverted = false
    private var titleText: String? = null
    /**
     * -1 means no appearance was given, so addOptionalViews applies its default color, size, font
     * and auto-size to the title instead.
     */
    private var titleAppearanceId = -1
    /**
     * Stays 0 unless the attribute sets it, and 0 adds no optional views.
     */
    private var buttonFlags = 0
    var dividerEnabled = false
        set(hasDivider) {
            field = hasDivider
            updateDividerPaint()
        }
    /**
     * -1 means unset. updateColors replaces it with defaultDividerColor the first time it runs.
     */
    private var dividerColor = -1
    private var dividerHeight = resources.getDimensionPixelSize(Dimens2.toolbar_divider_height)
    /**
     * The divider is shortened by this amount at both the left and right ends. readAttributes may
     * override it.
     */
    private var dividerInset = context.resources.getDimensionPixelSize(Dimens2.toolbar_divider_inset)
    /**
     * Read lazily on first use. It is both the width and the height of the busy indicator.
     */
    private var busyViewSize: Int by LazyProperty { resources.getDimensionPixelSize(Dimens2.busy_view_size) }
    /**
     * Set by setNavigation and put on the home intent when the up view is tapped.
     */
    private var usagePartnerId: String? = null
    /**
     * addMenuItemClickListener inserts at index 0, so the newest listener is consulted first.
     * Nothing in this class removes entries, so each bindMenu or updateAdDebugMenu call adds one
     * more handler in front of the earlier ones.
     */
    private val menuItemClickListeners: MutableList<Toolbar.OnMenuItemClickListener> = ArrayList()

    // Dispatches to the registered listeners, newest first, until one handles the item
    private val menuClickListener: Toolbar.OnMenuItemClickListener = object : Toolbar.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem?): Boolean {
            // With no listeners, or none returning true, the click is reported as unhandled.
            var didHandle = false
            for (listener in menuItemClickListeners) {
                didHandle = listener.onMenuItemClick(item)
                if (didHandle) {
                    break
                }
            }
            return didHandle
        }
    }
    /**
     * Its color is set only in updateDividerPaint and is used only by dispatchDraw.
     */
    private val dividerPaint = Paint()

    /**
     * super receives the themed context, so child views made from context later pick up the
     * toolbar theme. initialize must follow readAttributes because the optional views depend on
     * buttonFlags and inverted.
     */
    constructor(context: Context, attrs: AttributeSet) : super(
        createThemedContext(context, attrs, 0), attrs
    ) {
        readAttributes(attrs)
        initialize()
    }

    private val defaultDividerColor: Int
        get() = context.getColorCompat(if (inverted) Colors.toolbar_divider_inverted else Colors.toolbar_divider)

    private fun removeCustomTitleView() {
        customTitleView?.also { removeView(it) }
        customTitleView = null
    }

    private fun hasLoadingIndicator(): Boolean {
        return loadingIndicatorView != null
    }

    val isShowNavigation: Boolean
        get() = showNavigation

    /**
     * Used when the up view is shown: drops the like item and then pushes every remaining item
     * into the overflow. The size is read after the removal, so the loop covers only the items
     * that are left.
     */
    private fun removeMenuActions() {
        val menu = menu
        menu.removeItem(likeItemId)
        val size = menu.size()
        for (i in 0 until size) {
            menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }
    }

    private fun updateDividerPaint() {
        dividerPaint.color = dividerColor
        // invalidate makes dispatchDraw run again so the divider is repainted with the new color.
        invalidate()
    }

    /**
     * For example, buttonFlags 5 (1 | 4) adds the loading indicator and the title, and no follow
     * or personalize button. Views are added in the order follow, busy, title, personalize.
     */
    private fun addOptionalViews() {
        // Bit flags from the FLToolbar_buttons attribute
        val showFollowButton = (buttonFlags and 2) == 2
        val showTitle = (buttonFlags and 1) == 1
        val showLoadingIndicator = (buttonFlags and 4) == 4
        val showPersonalize = (buttonFlags and 8) == 8
        // Reused below as the top and bottom margin of the busy indicator.
        val startInset = contentInsetStart
        // The follow button is created only when isBriefingPlus is false. Otherwise followButton
        // stays null and setFollowSection and setFollowButtonVisibility do nothing.
        if (showFollowButton && !FlipboardManager.instance.isBriefingPlus) {
            val followButton = FollowButton(activity)
            followButton.setInverted(inverted)
            val lp = Toolbar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END or Gravity.CENTER_VERTICAL
            )
            lp.marginEnd = resources.getDimensionPixelSize(Dimens2.follow_button_margin_end)
            addView(followButton, lp)
            this.followButton = followButton
        }
        if (showLoadingIndicator) {
            val loadingIndicator = FLBusyView(activity)
            // Starts out GONE. Callers reach it through loadingIndicator to show it.
            loadingIndicator.visibility = GONE
            loadingIndicator.id = ResIds.toolbar_busy_indicator
            val lp = Toolbar.LayoutParams(busyViewSize, busyViewSize, Gravity.START or Gravity.CENTER_VERTICAL)
            lp.setMargins(0, startInset, 0, startInset)
            addView(loadingIndicator, lp)
            this.loadingIndicatorView = loadingIndicator
        }
        if (showTitle) {
            val titleView = FLTextView(context)
            // A text appearance replaces all the default styling in the else branch, including the
            // two-line limit and auto-size.
            if (titleAppearanceId != -1) {
                TextViewCompat.setTextAppearance(titleView, titleAppearanceId)
            } else {
                titleView.setTextColor(context.getColorCompat(if (inverted) Colors.toolbar_title_inverted else Colors.toolbar_title))
                titleView.applyTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelSize(Dimens2.toolbar_title_text_size).toFloat()
                )
                titleView.maxLines = 2
                // The font is not loaded in the layout editor preview.
                if (!isInEditMode) {
                    titleView.typeface = ResourcesCompat.getFont(context, Fonts.toolbar_title_font)
                }
                // Auto-sizes between the minimum and the full title size in 1 px steps.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    titleView, resources.getDimensionPixelSize(Dimens2.toolbar_title_min_text_size),
                    resources.getDimensionPixelSize(Dimens2.toolbar_title_text_size), 1, TypedValue.COMPLEX_UNIT_PX
                )
            }
            addView(
                titleView,
                Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
            )
            this.titleView = titleView
            // Goes through the overridden setTitle into the new view. It must come after titleView
            // is assigned, or setTitle would find null and drop the text.
            title = titleText
        }
        if (showPersonalize) {
            // Inflated without attaching to the parent, then added with its own end-aligned
            // params. setupPersonalizeButton and hidePersonalizeButton switch its visibility
            // later.
            personalizeButton = LayoutInflater.from(context).inflate(Layouts.toolbar_personalize_button, this, false) as ImageView
            addView(
                personalizeButton,
                Toolbar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.END or Gravity.CENTER_VERTICAL
                )
            )
        }
    }

    /**
     * Runs from initialize, before the optional views exist, and again on every setNavigation
     * call.
     */
    private fun updateNavigation() {
        if (isShowNavigation) {
            navigationIcon = context.getDrawableCompat(Drawables.ic_navigation_back)
                .tintDrawable(if (inverted) Color.WHITE else Color.BLACK)
            setNavigationContentDescription(StringRes.navigate_back)
            setNavigationOnClickListener { activity.navigateBack() }
        } else {
            navigationIcon = null
        }
        // The up view replaces any custom title view, and removeMenuActions demotes the menu.
        // Without the up view, only the logo is cleared; an earlier custom title view stays.
        if (showUpButton) {
            val v = LayoutInflater.from(context).inflate(Layouts.toolbar_up_view, this, false)
            val attribution = v.findViewById<View>(ResIds.toolbar_up_text) as FLTextView
            attribution.text = AttributionFormatter.format(context)
            attribution.setTextColor(if (inverted) Color.WHITE else Color.BLACK)
            v.setOnClickListener {
                // In the briefing plus case it opens the briefing and finishes this activity with
                // a custom transition. Otherwise it starts the home intent with the partner id and
                // leaves this activity in place.
                if (FlipboardManager.instance.isBriefingPlus) {
                    BriefingNavigator.openBriefing(context, "single_item_back", "briefing_plus_read_more_on_flipboard")
                    activity.overridePendingTransition(AnimationResources.transition_enter, AnimationResources.transition_exit)
                    activity.finish()
                } else {
                    val intent = activity.createHomeIntent("single_item_back")
                    intent.putExtra("usage_partner_id", usagePartnerId)
                    activity.startActivity(intent)
                }
            }
            val lp = Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
            setTitleView(v, lp)
            removeMenuActions()
        } else {
            logo = null
        }
    }

    /**
     * Removes the previous custom title first, so at most one custom title view is attached at a
     * time.
     */
    private fun setTitleView(titleView: View, lp: ViewGroup.LayoutParams) {
        removeCustomTitleView()
        customTitleView = titleView
        addView(titleView, lp)
    }

    /**
     * The dispatcher is installed first. addOptionalViews runs before updateColors so the new
     * views get colored. The listener added here is the oldest, so handlers added later by
     * bindMenu or updateAdDebugMenu are consulted before it.
     */
    fun initialize() {
        setOnMenuItemClickListener(menuClickListener)
        updateNavigation()
        addOptionalViews()
        updateColors()
        // Handles home, the toolbar action and settings. Any other id returns false so the click
        // can fall through.
        addMenuItemClickListener { item: MenuItem ->
            var didHandle = true
            when (item.itemId) {
                android.R.id.home -> activity.navigateBack()
                ResIds.menu_toolbar_action -> activity.performToolbarAction(null, null)
                ResIds.menu_settings -> FLPreferenceActivity.showSettings(context)
                else -> didHandle = false
            }
            didHandle
        }
    }

    /**
     * Views the flags did not create are skipped. The personalize icon reuses the title color as
     * its tint.
     */
    private fun updateColors() {
        if (followButton != null) {
            followButton!!.setInverted(inverted)
        }
        val titleTextColor = context.getColorCompat(if (inverted) Colors.toolbar_title_inverted else Colors.toolbar_title)
        if (titleView != null) {
            titleView!!.setTextColor(titleTextColor)
        }
        if (personalizeButton != null) {
            personalizeButton!!.imageTintList = ColorStateList.valueOf(titleTextColor)
        }
        if (dividerColor == -1) {
            dividerColor = defaultDividerColor
        }
        if (dividerEnabled) {
            updateDividerPaint()
        }
    }

    /**
     * Attributes missing from XML keep the field defaults already set, except titleAppearanceId,
     * which falls back to -1.
     */
    private fun readAttributes(attrs: AttributeSet) {
        val styledAttrs = context.obtainStyledAttributes(
            attrs,
            Styleable.FLToolbar, 0, 0
        )
        showNavigation = styledAttrs.getBoolean(Styleable.FLToolbar_showNavigation, showNavigation)
        showUpButton = styledAttrs.getBoolean(Styleable.FLToolbar_showUpButton, showUpButton)
        // Inverted is true when either the theme attribute or the XML attribute says so.
        // createThemedContext looked only at the XML attribute, so a theme-only true gives white
        // tints on the default toolbar theme.
        inverted = context.resolveBooleanAttr(Attrs.toolbar_inverted, false) || styledAttrs.getBoolean(
            Styleable.FLToolbar_inverted,
            inverted
        )
        // A missing string keeps the current titleText, which is null by default.
        titleText = styledAttrs.getString(Styleable.FLToolbar_title) ?: titleText
        buttonFlags = styledAttrs.getInt(Styleable.FLToolbar_buttons, buttonFlags)
        dividerEnabled = styledAttrs.getBoolean(Styleable.FLToolbar_dividerEnabled, dividerEnabled)
        dividerColor = styledAttrs.getColor(Styleable.FLToolbar_dividerColor, dividerColor)
        dividerInset = styledAttrs.getDimensionPixelSize(Styleable.FLToolbar_dividerInset, dividerInset)
        titleAppearanceId = styledAttrs.getResourceId(Styleable.FLToolbar_titleTextAppearance, -1)
        // The typed array must be recycled after the reads. Nothing reads it after this line.
        styledAttrs.recycle()
    }

    /**
     * Does nothing for an unknown id or when the visibility already matches. When an item becomes
     * visible, its icon is retinted, except a checked like item, whose icon comes from
     * getLikeIconFor.
     */
    fun setMenuItemVisible(itemId: Int, visible: Boolean) {
        val menuItem = menu.findItem(itemId)
        if (menuItem != null && menuItem.isVisible != visible) {
            menuItem.isVisible = visible
            if (visible && (menuItem.itemId != likeItemId || !menuItem.isChecked)) {
                val icon = menuItem.icon
                if (icon != null) {
                    menuItem.icon = icon.tintDrawable(if (inverted) Color.WHITE else Color.BLACK)
                }
            }
        }
    }

    /**
     * The show-as-action mode is applied before the visibility change. A missing item is skipped
     * both here and in setMenuItemVisible.
     */
    fun setMenuItemVisibleWithAction(itemId: Int, visible: Boolean, showAction: Int) {
        val menuItem = menu.findItem(itemId)
        menuItem?.setShowAsAction(showAction)
        setMenuItemVisible(itemId, visible)
    }

    /**
     * Does nothing when the personalize flag was not set. Inside the click handler, it is still
     * the ImageView, whose activity hosts the personalizer, and the changed result is passed on to
     * applyResult.
     */
    fun setupPersonalizeButton(section: Section) {
        personalizeButton?.also {
            it.setOnClickListener { _ ->
                BoardPersonalizer.show(
                    it.activity, section, UsageEvent.MethodEventData.cover, "layout_nav_bar"
                ) { changed: Boolean ->
                    BoardPersonalizer.applyResult(it.activity, section, "layout_nav_bar", changed)
                }
            }

            it.visibility = VISIBLE
        }
    }

    /**
     * Does nothing when the follow button was never created. Otherwise it binds the section and
     * its pageId and makes the button visible.
     */
    fun setFollowSection(section: Section, navFrom: String) {
        followButton?.also {
            it.section = section
            it.feedId = section.pageId
            it.from = navFrom
            it.visibility = VISIBLE
        }
    }

    /**
     * Skips a checked like item so its like icon keeps the tint from getLikeIconFor. The overflow
     * icon gets the same tint.
     */
    fun tintAllMenuIcons() {
        val tint = if (inverted) Color.WHITE else Color.BLACK
        val menu: Menu = menu
        val count = menu.size()
        for (i in 0 until count) {
            val item = menu.getItem(i)

            if (item.itemId != likeItemId || !item.isChecked) {
                item.icon?.also { item.icon = it.tintDrawable(tint) }
            }
        }
        overflowIcon?.also { overflowIcon = it.tintDrawable(tint) }
    }

    /**
     * An empty override, so the title style comes only from the titleTextAppearance attribute read
     * in readAttributes.
     */
    override fun setTitleTextAppearance(context: Context, resId: Int) {}

    override fun setSubtitleTextAppearance(context: Context, resId: Int) {}

    /**
     * Clears the menu, inflates the full item actions menu, then removes every item the root item
     * or context does not support. It also adds a new click listener that captures the arguments,
     * so the latest bindMenu wins for shared ids.
     */
    fun bindMenu(
        section: Section, feedItem: FeedItem, showReply: Boolean, rootItem: FeedItem,
        navFrom: String, isUserCurrent: Boolean
    ) {
        // Every icon and label below comes from this one fixed config service.
        val service = FlipboardManager.instance.getConfigService("flipboard")
        val observer = CommentaryObserver(this, service)
        val menu = menu
        menu.clear()
        this.activity.menuInflater.inflate(Menus.item_actions, menu)
        if (rootItem.canShare(service)) {
            val shareItem = menu.findItem(shareItemId)
            shareItem.title = service.singularShareItemString().toMenuTitle()
            shareItem.icon = service.getShareIcon()
        } else {
            menu.removeItem(shareItemId)
        }
        if (!rootItem.canShareLink) {
            menu.removeItem(sectionItemId)
        }
        if (!FlipboardManager.instance.user.isLoggedIn) {
            if (rootItem.isLikeable) {
                val liked = rootItem.isLiked
                val likeItem = menu.findItem(likeItemId)
                likeItem.title = this.activity.getLikeString(service).toMenuTitle()
                likeItem.icon = getLikeIconFor(service, liked)
                likeItem.isChecked = liked
                // The like icon follows later like changes only while this toolbar is attached to
                // a window.
                addOnAttachStateChangeListener(AttachStateListener(rootItem, observer))
            } else {
                menu.removeItem(likeItemId)
            }
        } else {
            menu.removeItem(likeItemId)
        }
        // Reply checks feedItem's primary item, while the other items check rootItem.
        if (feedItem.primaryItem.canReply && showReply) {
            val replyItem = menu.findItem(replyItemId)
            replyItem.icon = service.getReplyIcon()
        } else {
            menu.removeItem(replyItemId)
        }
        if (rootItem.canShareLink) {
            val topicItem = menu.findItem(topicItemId)
            topicItem.title = resources.getString(StringRes.topic_menu_title).toMenuTitle()
        } else {
            menu.removeItem(topicItemId)
        }
        if (!rootItem.isSaveAllowed()) {
            menu.removeItem(messageItemId)
        }
        // Takes the first entry of urls, or falls back to sourceURL. For example, an empty urls
        // list gives null from firstOrNull, so sourceURL is used. The item is removed when the
        // result is null or blank.
        var viewOnWeb: String? = null
        rootItem.urls?.also { viewOnWeb = it.firstOrNull() }
        if (viewOnWeb == null) {
            viewOnWeb = rootItem.sourceURL
        }
        if (viewOnWeb == null || viewOnWeb!!.isBlank()) {
            menu.removeItem(viewOnWebItemId)
        }
        // The item is kept only when canRead, canUnread and isRead are all true.
        if (!(rootItem.canRead && rootItem.canUnread && rootItem.isRead)) {
            menu.removeItem(markUnreadItemId)
        }
        if (!isUserCurrent) {
            menu.removeItem(dismissItemId)
        }
        // && binds tighter than ||, so mute is kept only for the current user when canMute is
        // true, or when the section is both a locale topic and a picker.
        if (!isUserCurrent || !(rootItem.canMute || (section.isLocaleTopic) && section.isPicker)) {
            menu.removeItem(muteItemId)
        }
        // Runs after the item menu is built because inflateMenu adds to the current menu instead
        // of replacing it.
        updateAdDebugMenu(section)
        addMenuItemClickListener { item: MenuItem ->
            var didHandle = true
            when (item.itemId) {
                shareItemId -> SocialHelper.shareItem(activity, null, section, rootItem, navFrom, null)
                sectionItemId -> ItemActionHandler.share(
                    ItemActionContext(activity, section, navFrom),
                    ShareUrlTarget(rootItem)
                )
                likeItemId -> ItemActionHandler.like(
                    ItemActionContext(activity, section, navFrom),
                    LikeTarget.Item(rootItem, this)
                )
                replyItemId -> ItemActionHandler.openComments(
                    ItemActionContext(activity, section, "detail_button"),
                    CommentTarget.Item(feedItem)
                )
                topicItemId -> ItemActionHandler.openTopic(
                    ItemActionContext(activity, section, "detail"),
                    TopicAction.Args(rootItem, activity.navigationContext(), rootItem.topicName)
                )
                messageItemId -> PhotoSaver.save(activity, rootItem, section)
                viewOnWebItemId -> {
                    SocialHelper.openUrl(activity, rootItem)
                    UsageHelper.createItemEvent(
                        UsageEvent.EventCategory.item, UsageEvent.EventAction.tap_view_on_web,
                        section, rootItem, rootItem.service
                    ).set(UsageEvent.CommonEventData.nav_from, navFrom).submit()
                }
                muteItemId -> {
                    val muteTitle = ItemOptions.muteOptionsTitle(activity, rootItem, section, navFrom)
                    ItemOptions.showMuteOptions(activity, rootItem, section, muteTitle, navFrom)
                }
                dismissItemId -> ItemOptions.showDismissOptions(activity, rootItem, section, navFrom)
                markUnreadItemId -> {
                    // The local flag is cleared before the server call. MarkUnreadCallback only
                    // logs, so the flag stays false even if the call fails.
                    rootItem.isRead = false
                    val callback = MarkUnreadCallback(rootItem)
                    val manager = FlipboardManager.instance
                    manager.flap.markUnread(manager.user, section.pageId, listOf(rootItem), callback)
                }
                else -> didHandle = false
            }
            didHandle
        }
        // Tints after every item is in place, including any debug item. With the up view shown,
        // the menu is then demoted again.
        tintAllMenuIcons()
        if (showUpButton) {
            removeMenuActions()
        }
    }

    val isInvertedValue: Boolean
        get() = inverted

    // Only the internal dispatcher may be installed; use addMenuItemClickListener instead
    override fun setOnMenuItemClickListener(listener: OnMenuItemClickListener) {
        if (listener !== menuClickListener) {
            return
        }
        super.setOnMenuItemClickListener(listener)
    }

    override fun inflateMenu(resId: Int) {
        super.inflateMenu(resId)
        // Icons inflated from any menu resource get the same tint as those from bindMenu.
        tintAllMenuIcons()
    }

    fun getLikeIconFor(service: ConfigService, liked: Boolean): Drawable {
        val drawable = context.getDrawableCompat(service.getLikeIconRes(liked))
        // Tints with the transparent color when liked; otherwise white or black by inverted.
        return drawable.tintDrawable(if (liked) context.getColorCompat(android.R.color.transparent) else if (inverted) Color.WHITE else Color.BLACK)
    }

    fun showCommentary(section: Section, navFrom: String) {
        // The commentary view is created and added only once; later calls only make it visible. It
        // sits at the end under the RTL flag, otherwise at the start.
        if (commentaryView == null) {
            commentaryView = CommentaryHeader(activity, section, navFrom).createView()
            val gravity = Gravity.CENTER_VERTICAL or if (FlipboardManager.instance.isRtlLayoutEnabled) Gravity.END else Gravity.START
            val params = Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity)
            addView(commentaryView, params)
        }
        commentaryView?.also { it.visibility = VISIBLE }
    }

    fun updateAdDebugMenu(section: Section?) {
        // A null section, missing ad hints or no matching ad unit gives a null unitId, and nothing
        // is added.
        val unitId = section?.meta?.adHints?.let { DfpAdHelper.findDfpAdUnit(it)?.unit_id }
        if (unitId != null && GlobalPrefs.getPreferences().getBoolean("pref_key_enable_dfp_debug_menu_in_toolbar", false)) {
            // Each qualifying call inflates the debug menu again and adds another listener.
            inflateMenu(Menus.dfp_debug)

            addMenuItemClickListener { item: MenuItem ->
                if (item.itemId == ResIds.menu_dfp_debug) {
                    MobileAds.initialize(activity)
                    MobileAds.openDebugMenu(activity, unitId)
                    true
                } else {
                    false
                }
            }
        }
    }

    fun hideCommentary() {
        commentaryView?.also { it.visibility = GONE }
    }

    fun hidePersonalizeButton() {
        personalizeButton?.also { it.visibility = GONE }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (dividerEnabled) {
            // Drawn after the children, so the line sits on top, offset by scroll to stay at the
            // visible bottom. For example, height 56, paddingBottom 0, dividerHeight 1 and no
            // scroll give a rect from y 55 to 56, running from dividerInset to width minus
            // dividerInset.
            val lineY = scrollY + height - paddingBottom - dividerHeight.toFloat()
            canvas.drawRect(
                (scrollX + dividerInset).toFloat(),
                lineY,
                (width + scrollX - dividerInset).toFloat(),
                lineY + dividerHeight,
                dividerPaint
            )
        }
    }

    fun addMenuItemClickListener(listener: Toolbar.OnMenuItemClickListener) {
        menuItemClickListeners.add(0, listener)
    }

    /**
     * Throws when the loading indicator flag (4) was not set, so callers must only use it on
     * toolbars configured with a busy view.
     */
    val loadingIndicator: FLBusyView?
        get() {
            if (!hasLoadingIndicator()) {
                throw RuntimeException("No FLBusyView in this FLToolbar")
            }
            return loadingIndicatorView
        }

    override fun getTitle(): CharSequence? {
        // Returns null when there is no built-in title view, even if a custom title view is
        // showing.
        return titleView?.text
    }

    override fun setTitle(titleId: Int) {
        title = resources.getString(titleId)
    }

    override fun setTitle(title: CharSequence?) {
        // Without a built-in title view, the text is dropped silently.
        titleView?.also { it.text = title }
    }

    /**
     * Subtitles are not supported. These overrides leave the subtitle unset, and getSubtitle
     * always reports null.
     */
    override fun setSubtitle(subtitle: CharSequence) {}
    override fun setSubtitle(resId: Int) {}
    override fun setSubtitleTextColor(color: Int) {}
    override fun getSubtitle(): CharSequence? {
        return null
    }

    fun getTitleView(): View? {
        // The built-in title view wins over a custom one when both exist.
        return titleView ?: customTitleView
    }

    fun hideTitleStyle() {
        if (titleView != null) {
            // Turns off auto-size only. The current text size and the other styling stay as they
            // are.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(titleView!!, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
        }
    }

    fun setMenuItemTitle(viewId: Int, title: String) {
        val item = menu.findItem(viewId)
        item?.title = title
    }

    /**
     * Stores all three values, then rebuilds the navigation icon and the optional up view.
     */
    fun setNavigation(showNavigationBack: Boolean, showUpButton: Boolean, usagePartnerId: String?) {
        showNavigation = showNavigationBack
        this.showUpButton = showUpButton
        this.usagePartnerId = usagePartnerId
        updateNavigation()
    }

    fun setInverted(inverted: Boolean) {
        // Only stores the flag. Views colored earlier keep their colors, while later tint calls,
        // getLikeIconFor and setNavigation read the new value.
        this.inverted = inverted
    }

    fun setCustomTitleView(viewId: Int) {
        val titleView = LayoutInflater.from(context).inflate(viewId, this, false)
        // Replaces any previous custom title view, using the shared centered, full-height params.
        setTitleView(titleView, centeredLayoutParams)
    }

    fun setFollowButtonVisibility(visibility: Int) {
        // Does nothing when the follow button was not created.
        followButton?.visibility = visibility
    }

    /**
     * Refreshes the like icon from the item's current liked state whenever its commentary changes.
     * It does nothing if the like item was removed.
     */
    internal class CommentaryObserver(private val toolbar: FLToolbar, private val service: ConfigService) :
        FeedItem.CommentaryChangedObserver {
        override fun onCommentaryChanged(item: FeedItem) {
            val likeItem = toolbar.menu.findItem(likeItemId)
            likeItem?.also {
                val liked = item.isLiked
                it.icon = toolbar.getLikeIconFor(service, liked)
            }
        }

    }

    /**
     * Ties the commentary observer's registration to window attachment, so updates are only
     * received while the toolbar is attached.
     */
    internal class AttachStateListener(
        private val item: FeedItem,
        private val observer: CommentaryObserver
    ) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            item.addObserver(observer)
        }

        override fun onViewDetachedFromWindow(v: View) {
            item.removeObserver(observer)
        }

    }

    /**
     * Only logs the outcome, and only when the logger allows it. It does not change the item's
     * read state on success or error.
     */
    internal class MarkUnreadCallback(private val item: FeedItem) : FlapClient.ResponseCallback<Map<String, Any>> {
        override fun onSuccess(result: Map<String, Any>) {
            if (Logger.instance.isLoggable) {
                Log.i(Logger.ErrorReporter.tag(), "successfully mark unread item: " + item.id)
            }
        }

        override fun onError(message: String) {
            if (Logger.instance.isLoggable) {
                Log.w(Logger.ErrorReporter.tag(), "failed to mark unread item: " + item.id)
            }
        }

    }

    companion object {
        /**
         * A single instance in the companion object, shared by every setCustomTitleView call.
         */
        private val centeredLayoutParams =
            Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)

        /**
         * Public so other code can look up the like item. CommentaryObserver and the tint helpers
         * single it out.
         */
        val likeItemId = ResIds.menu_like
        private val replyItemId = ResIds.menu_reply
        private val shareItemId = ResIds.menu_share
        private val sectionItemId = ResIds.menu_share_link
        private val topicItemId = ResIds.menu_topic

        @JvmField
        val messageItemId = ResIds.menu_message
        private val viewOnWebItemId = ResIds.menu_view_on_web
        private val muteItemId = ResIds.menu_mute
        private val dismissItemId = ResIds.menu_dismiss
        private val markUnreadItemId = ResIds.menu_mark_unread

        /**
         * Runs before super, so it can read only the XML attribute and not the theme attribute
         * that readAttributes also checks. The attribute selects the inverted or the default
         * toolbar theme.
         */
        private fun createThemedContext(context: Context, attrs: AttributeSet, defStyle: Int): Context {
            val styledAttrs = context.obtainStyledAttributes(
                attrs,
                Styleable.FLToolbar, defStyle, 0
            )
            val isLight = styledAttrs.getBoolean(Styleable.FLToolbar_inverted, false)
            styledAttrs.recycle()
            return ContextThemeWrapper(context, if (isLight) Themes.toolbar_inverted else Themes.toolbar_default)
        }
    }
}
