/*
 * Builds and runs the item menus for a feed: the overflow sheet, the show-less sheet with its
 * section, topic and mute rows, and the report sheet with its off-topic picker. Each show method
 * creates an ActionSheet, adds rows whose click handlers call the user session, the API client,
 * CoreActionHandler or another sheet, and then shows it. The show-less flow keeps the user's picks
 * in local sets and Ref holders. Row callbacks and network handlers write to them, and the Done
 * listener reads them once, in submitLessLikeThis. Usage events go through AdTracker on taps,
 * cancels and submits. Disinterest and off-topic feedback is emitted on the user's feedbackEvents
 * stream, which observeFeedbackEvents subscribes to.
 */
package flipboard.gui.section

import android.view.View
import android.widget.TextView
import ads.ActionSheet
import ads.RxUtils
import ads.isSaveAllowed
import ads.SocialUtils
import ads.TextUtils2
import ads.linkify
import rx.ObserverAdapter
import app.usage.AdTracker
import app.util.DisplayUtils
import app.util.Strings
import app.util.getColorCompat
import app.util.getColorFromAttr
import app.util.getDrawableCompat
import app.util.observeOnMainThread
import app.util.subscribeOnIo
import flipboard.activities.BaseActivity as FlipboardActivity
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.toValidSectionLink
import flipboard.service.ConfigSettingsProvider
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.UserSession2
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.PhotoSaver
import flipboard.util.SocialActions
import kotlin.jvm.internal.Ref
import res.Colors
import res.Dimens
import res.Drawables
import res.Layouts
import res.ResIds
import res.StringRes
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Has no fields, so each call builds a fresh sheet and fresh selection state. Nothing carries over
 * between menus except what the user session and API client store.
 */
object SectionActions {

    /**
     * Simple pair used only by the report flow. The title is shown in the off-topic picker and
     * joined into the log, and remoteId is sent with each flag request.
     */
    class RelatedTopic(val remoteId: String, val title: String)

    /**
     * Adds an unfollow toggle row for one reason section link, but only if the user already has a
     * section with the same remote id; otherwise nothing is added. inflateTopicRow takes the
     * inactive label first, so the row starts as unfollow and reads unfollowed once tapped.
     * SectionSetToggle receives followedSections and the matched section, and submitLessLikeThis
     * later unfollows every section in that set.
     */
    internal fun addSectionLinkRow(activity: FlipboardActivity, actionSheet: ActionSheet, followedSections: MutableSet<Section>, feedSectionLink: FeedSectionLink) {
        val section = FlipboardManager.instance.user.sections.find { it.remoteId == feedSectionLink.remoteid }
        section?.let {
            // Only topic sections get their title passed through formatTopicName; other sections
            // show the link title unchanged.
            val title: CharSequence = if (it.isTopic) TextUtils2.formatTopicName(feedSectionLink.title) else feedSectionLink.title
            val actionButtonClicked = SectionSetToggle(followedSections, section)
            actionSheet.addCustomView(inflateTopicRow(activity, actionSheet, title, StringRes.unfollow, StringRes.unfollowed, false, actionButtonClicked, null))
        }
    }

    /**
     * Adds at most one mute row: the source domain when the item can be muted, otherwise its
     * author when enough author data exists. isSaved picks the form. True adds a plain text item
     * whose callback object acts on click, and false adds a toggle row built by inflateTopicRow.
     * The callback receives (muteDomain, muteAuthor), and callers either store those flags or act
     * on them at once.
     */
    internal fun addMuteOptions(activity: FlipboardActivity, actionSheet: ActionSheet, feedItem: FeedItem, isSaved: Boolean, onGetCheckboxSelected: (Boolean, Boolean) -> Unit) {
        if (feedItem.canMute) {
            val nameText = Strings.format(activity.getString(StringRes.mute_domain, feedItem.sourceDomain))
            if (isSaved) {
                actionSheet.addTextItem(nameText,
                        iconDrawable = activity.getDrawableCompat(Drawables.ic_mute),
                        onClick = DomainMuteCallback(onGetCheckboxSelected))
            } else {
                actionSheet.addCustomView(inflateTopicRow(activity, actionSheet, nameText, StringRes.mute, StringRes.muted, false, DomainMuteToggle(onGetCheckboxSelected), null))
            }

        } else {
            // Author data is taken from the item first. The author section link is tried only when
            // the item lacks a display name, a service, or both username and user id, and the link
            // must pass the same test. Example: an item with no authorDisplayName, whose link has
            // a display name, a service and a userID, gets a row named from the link.
            val muteAuthorSectionLink = feedItem.authorSectionLink
            val authorDisplayName: String?
            val hasMuteableAuthor: Boolean
            if (feedItem.authorDisplayName == null || feedItem.service == null ||
                    (feedItem.authorUsername == null && feedItem.userid == null)) {
                if (muteAuthorSectionLink != null) {
                    authorDisplayName = muteAuthorSectionLink.authorDisplayName
                    hasMuteableAuthor = authorDisplayName != null && muteAuthorSectionLink.service != null &&
                            (muteAuthorSectionLink.authorUsername != null || muteAuthorSectionLink.userID != null)
                } else {
                    authorDisplayName = null
                    hasMuteableAuthor = false
                }
            } else {
                authorDisplayName = feedItem.authorDisplayName
                hasMuteableAuthor = true
            }
            // When neither source is complete, no author row is added, so the sheet can end up
            // with no mute option at all.
            if (hasMuteableAuthor) {
                val muteAuthor = activity.getString(StringRes.mute_domain, authorDisplayName)
                if (isSaved) {
                    actionSheet.addTextItem(muteAuthor,
                            iconDrawable = activity.getDrawableCompat(Drawables.ic_mute),
                            onClick = AuthorMuteCallback(onGetCheckboxSelected))
                } else {
                    actionSheet.addCustomView(inflateTopicRow(activity, actionSheet, muteAuthor, StringRes.mute, StringRes.muted, false, AuthorMuteToggle(onGetCheckboxSelected), null))
                }
            }
        }
    }

    /**
     * Adds one row for each related topic that is not already shown as a reason section link,
     * compared by remote id, so a topic never appears twice. The select button is wired to
     * RelatedTopicSelect with selectedTopics. The second button is wired to RelatedTopicUnselect
     * with topicsToMute and is visible only when isSaved is true and boards are enabled. Labels
     * switch from see less to seeing less on select.
     */
    private fun addRelatedTopicOptions(activity: FlipboardActivity, actionSheet: ActionSheet, feedItem: FeedItem, selectedTopics: MutableSet<FeedSectionLink>, topicsToMute: MutableSet<FeedSectionLink>, displayedSectionLinks: List<FeedSectionLink>, isSaved: Boolean) {
        val filtered = feedItem.relatedTopics.filter { item ->
            displayedSectionLinks.none { it.remoteid == item.remoteid }
        }
        for (relatedTopic in filtered) {
            val title = TextUtils2.formatTopicName(relatedTopic.title)
            val actionButtonClicked = RelatedTopicSelect(selectedTopics, relatedTopic)
            val unfollowClickListener = RelatedTopicUnselect(topicsToMute, relatedTopic)
            actionSheet.addCustomView(inflateTopicRow(activity, actionSheet, title, StringRes.see_less, StringRes.seeing_less, isSaved, actionButtonClicked, unfollowClickListener))
        }
    }

    /**
     * Builds and shows the overflow menu for one item. The tap is logged before anything is built.
     * Each row is guarded by item, section and user checks, and most clicks hand off to
     * CoreActionHandler, SocialActions or another sheet, tagged with the layout_overflow nav_from
     * and the optional filter.
     */
    @JvmStatic
    fun showOverflowMenu(activity: FlipboardActivity, anchor: View, item: FeedItem, section: Section, menuParentView: View?,
                         actionButtonFab: View?, contentHeight: Int, showLessVisible: Boolean, isSaved: Boolean, isShare: Boolean,
                         isLiked: Boolean, isLayoutOverflow: Boolean, filter: UsageEvent.Filter?) {

        AdTracker.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.tap_item_overflow, section, item, null).submit()

        val actionSheet = ActionSheet.create(activity)
        // The reason header is built once here and passed to the show-less sheet, so both sheets
        // show the same text. It is null for sponsored sections and ads, and the header is then
        // left unset.
        val reasonString = buildReasonText(activity, item, section, "layout_overflow")
        reasonString?.let {
            actionSheet.setHeaderText(it)
        }

        // The three social rows appear only when the config has the mastodon service, the item
        // comes from it, and the user has connected it. Actions target the flip attribution item
        // when one exists, otherwise the item itself.
        val mastodonServiceName: String? = FlipboardManager.instance.getConfigService("mastodon")?.displayName()
        if (mastodonServiceName != null && item.isFromMastodon && FlipboardManager.instance.user.isServiceConnected("mastodon")) {
            val socialItem = item.flipAttributionItem ?: item
            actionSheet.addItem(StringRes.mastodon_toot,
                    iconResId = Drawables.ic_mastodon_toot, badgeType = AttributionBadgeView.AttributionType.TOOT, onClick = {
                CoreActionHandler.boost(ActionContext(activity, section, "layout_overflow", filter = filter), BoostTarget(socialItem))
            })
            // isBookmarked is read when the sheet is built, so the label, the icon and the request
            // chosen on click all reflect that moment. The local flag is changed only in
            // doOnComplete, so a failed request leaves it as it was.
            val isBookmarked = socialItem.isBookmarked
            val bookmark = activity.getString(if (isBookmarked) StringRes.remove_bookmark_format else StringRes.bookmark_format, mastodonServiceName)
            actionSheet.addTextItem(bookmark,
                    iconDrawable = activity.getDrawableCompat(if (isBookmarked) Drawables.ic_bookmark_filled else Drawables.ic_bookmark),
                    badgeType = AttributionBadgeView.AttributionType.TOOT,
                    onClick = {
                if (isBookmarked) {
                    FlipboardManager.instance.apiClient.service.removeBookmark(socialItem.socialActivityId, FlipboardManager.instance.user.uid)
                            .doOnComplete { socialItem.isBookmarked = false }
                            .subscribeOnIo()
                            .subscribe(ObserverAdapter())
                } else {
                    FlipboardManager.instance.apiClient.service.addBookmark(socialItem.socialActivityId, FlipboardManager.instance.user.uid)
                            .doOnComplete { socialItem.isBookmarked = true }
                            .subscribeOnIo()
                            .subscribe(ObserverAdapter())
                }
            })
            // The follow row uses the author link of the original item found from the social item;
            // without that link, no follow row is added.
            val authorSectionLink = socialItem.findOriginal().authorSectionLink
            authorSectionLink?.let { link ->
                val follow = activity.getString(StringRes.follow_on_service_format, link.authorDisplayName, mastodonServiceName)
                actionSheet.addTextItem(follow, iconDrawable = activity.getDrawableCompat(Drawables.ic_follow), badgeType = AttributionBadgeView.AttributionType.TOOT, onClick = {
                    FlipboardManager.instance.apiClient.service.followUser(listOf(link.userID), "mastodon", null)
                            .subscribeOnIo().subscribe(ObserverAdapter())
                })
            }
        }

        val loggedout = FlipboardManager.instance.user.isLoggedOut
        // Like is offered only when show-less is visible, the item can be liked and the user is
        // signed in. Label, icon and tint follow the liked state read now, and the action itself
        // goes to CoreActionHandler with the anchor view.
        if (showLessVisible && item.isLikeable() && !loggedout) {
            val liked = item.isLiked
            actionSheet.addItem(if (liked) StringRes.unlike else StringRes.like,
                    iconResId = if (liked) { Drawables.ic_liked } else { Drawables.ic_like },
                    iconTintResId = if (liked) { android.R.color.transparent } else { 0 },
                    onClick = {
                CoreActionHandler.like(ActionContext(activity, section, "layout_overflow", filter = filter), LikeTarget.Item(item, anchor))
            })
        }

        // && binds tighter than ||, so this reads: not an ad, and either less-like-this is enabled
        // and supported by the section, or the item can be muted. Example: a canMute item in a
        // section without less-like-this still gets the show-less row and the mute row.
        if (item.flintAd == null && (FlipboardManager.instance.lessLikeThisEnabled && section.supportsLessLikeThis || item.canMute)) {
            actionSheet.addItem(StringRes.show_less, onClick = {
                showLessSheet(activity, item, section, reasonString, "layout_overflow", filter)
            }, iconResId = Drawables.ic_show_less)
            // Here the mute row is a plain item (isSaved true), and the callback acts at once with
            // no Done step. A domain mute is logged with the layout_overflow_root nav_from and
            // then applied, and an author mute goes through muteAuthor.
            addMuteOptions(activity, actionSheet, item, true) { isMuteDomain, isMuteAuthor ->
                if (isMuteDomain) {
                    logShowLess(item, section, true, "mute_domain", null, "layout_overflow_root", filter)
                    FlipboardManager.instance.user.muteDomain(item.sourceDomain)
                }
                if (isMuteAuthor) {
                    muteAuthor(item, section, "layout_overflow_root", filter)
                }
            }
        }

        val magazines = ConfigSettingsProvider.config.enableVenetiaMagazineAdvancement
        // Pinning needs the config flag and a magazine owned by the current user. The label and
        // icon use pinned at build time, while the click reads pinned again to choose pinItem or
        // unpinItem, both aimed at the magazine target with a PinAction.
        if (magazines && section.isMagazine && section.isOwnedBy(FlipboardManager.instance.user)) {
            val pinResId = if (item.pinned) { StringRes.unpin } else { StringRes.pin }
            val icon = if (item.pinned) { Drawables.ic_unpin } else { Drawables.ic_pin }
            actionSheet.addItem(pinResId, iconResId = icon, onClick = {
                val pinAction = PinAction(item, section, activity)
                if (!item.pinned) {
                    FlipboardManager.instance.user.pinItem(section.meta.magazineTarget, item.id, pinAction)
                } else {
                    FlipboardManager.instance.user.unpinItem(section.meta.magazineTarget, pinAction)
                }
            })
        }

        // Share needs isSaved and a shareable URL. It passes the parent view, the action button
        // and the content height to the share target, then dismisses the sheet explicitly.
        if (isSaved && item.canShareUrl()) {
            actionSheet.addItem(StringRes.share, iconResId = Drawables.ic_share,
                    onClick = {
                CoreActionHandler.share(ActionContext(activity, section, "layout_overflow", filter = filter),
                        ShareTarget.Item(item, menuParentView, shareButton = actionButtonFab, contentHeight = contentHeight))
                actionSheet.dismiss()
            })
        }
        // Flip needs isShare and a shareable URL, and it is the only hand-off that passes
        // isLayoutOverflow into ActionContext.
        if (isShare && item.canShareUrl()) {
            actionSheet.addItem(StringRes.flip_item, iconResId = Drawables.ic_flip, onClick = {
                CoreActionHandler.flip(ActionContext(activity, section, "layout_overflow", isLayoutOverflow, filter), FlipTarget.Item(item))
            })
        }
        // View on web and copy link are added for every item. The web tap is logged with the
        // item's service, the layout_overflow nav_from, and the filter only when one was given.
        actionSheet.addItem(StringRes.view_on_web, iconResId = Drawables.ic_web, onClick = {
            SocialActions.openUrl(activity, item)
            val event = AdTracker.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.tap_view_on_web, section, item, item.service)
            event.set(UsageEvent.CommonEventData.nav_from, "layout_overflow")
            if (filter != null) {
                event.set(UsageEvent.CommonEventData.filter, filter)
            }
            event.submit()
        })
        actionSheet.addItem(StringRes.copy_link, iconResId = Drawables.ic_copy_link, onClick = {
            DisplayUtils.copyToClipboard(activity, item.sourceURL)
            activity.messageHelper.showInfo(activity.getString(StringRes.link_copied))
        })
        // The save image row is added only when isSaveAllowed returns true for this item; the save
        // itself is handed to PhotoSaver with the section.
        if (item.isSaveAllowed()) {
            actionSheet.addItem(StringRes.save_image,
                    iconResId = Drawables.ic_save_image,
                    onClick = {
                PhotoSaver.save(activity, item, section)
            })
        }

        // Report is added for every item and opens the report sheet instead of acting directly.
        actionSheet.addItem(StringRes.report, onClick = {
            showReportSheet(activity, item, section, "layout_overflow", filter)
        }, iconResId = Drawables.ic_report)

        // Edit needs a post id plus either ownership of the section or authorship of the item, and
        // its label depends on whether the section is a group. Removal is narrower: section owners
        // only, and never for status items.
        val isOurSection = section.isOwnedBy(FlipboardManager.instance.user)
        val isAuthored = item.isAuthor(FlipboardManager.instance.user)
        val postId = SocialUtils.findItemPostId(section, item)
        if ((isOurSection || isAuthored) && postId != null) {
            actionSheet.addItem(if (section.isGroup) StringRes.edit_group_post else StringRes.edit_item, onClick = {
                SocialActions.editItem(activity, item, section)
            }, iconResId = Drawables.ic_edit)

            if (isOurSection && !item.isStatus) {
                actionSheet.addItem(StringRes.remove_item, onClick = {
                    SocialActions.removeItem(item, section, UsageEvent.MethodEventData.overflow_menu, "layout_overflow")
                }, iconResId = Drawables.ic_remove)
            }
        }

        // The sheet is shown only after every row has been added.
        actionSheet.show()
    }

    /**
     * Present a sheet that lets the user mute the domain or author, or, where the section supports it,
     * pick related topics and sections they want to see less of.
     */
    fun showLessSheet(activity: FlipboardActivity, feedItem: FeedItem, section: Section, reasonString: CharSequence?, navFrom: String, filter: UsageEvent.Filter? = null) {
        // The tap is logged before the sheet is built, with the filter set only when one was
        // given.
        val event = AdTracker.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.tap_show_less, section, feedItem, null)
        event.set(UsageEvent.CommonEventData.nav_from, navFrom)
        if (filter != null) {
            event.set(UsageEvent.CommonEventData.filter, filter)
        }
        event.submit()

        val actionSheet = ActionSheet.create(activity)
        reasonString?.let { actionSheet.setHeaderText(it) }

        // With less-like-this on for this section, the richer menu fills the sheet and installs
        // its own Done listener. Otherwise the only possible row is the mute row.
        if (FlipboardManager.instance.lessLikeThisEnabled && section.supportsLessLikeThis) {
            showLessLikeThisMenu(actionSheet, activity, feedItem, section, navFrom)
        } else {
            // Ref holders let the mute callback record the choice and the Done listener read it
            // later. Both start false, so pressing Done without toggling mutes nothing.
            val isMuteAuthor = Ref.BooleanRef()
            val isMuteDomain = Ref.BooleanRef()
            addMuteOptions(activity, actionSheet, feedItem, false, { m: Boolean, a: Boolean ->
                isMuteDomain.element = m
                isMuteAuthor.element = a
            })
            // Mutes run only on Done, domain first and then author, and the sheet is dismissed
            // afterwards.
            actionSheet.setOnDoneClickListener { _ ->
                if (isMuteDomain.element) {
                    logShowLess(feedItem, section, true, "mute_domain", null, navFrom)
                    FlipboardManager.instance.user.muteDomain(feedItem.sourceDomain)
                }
                if (isMuteAuthor.element) {
                    muteAuthor(feedItem, section, navFrom)
                }
                actionSheet.dismiss()
            }
        }
        // Cancelling logs a show_less event with success 0 in either branch.
        actionSheet.setOnCancelListener { logShowLess(feedItem, section, false, "show_less", null, navFrom) }
        actionSheet.show()
    }

    /**
     * Builds the rows and the Done action for the less-like-this menu. Every pick lives in local
     * sets and Ref holders shared by closures and handlers, and nothing is sent until Done. Rows
     * come from one of three paths: a board path via getAllBoards, a section-board path via
     * getBoardsByIds, or an immediate path when boards are off.
     */
    private fun showLessLikeThisMenu(actionSheet: ActionSheet, activity: FlipboardActivity, feedItem: FeedItem, section: Section, navFrom: String) {
        val selectedSubsections = mutableSetOf<FeedSectionLink>()
        val topicsToMute = mutableSetOf<FeedSectionLink>()
        val followedSections = mutableSetOf<Section>()
        val selectedTopics = mutableSetOf<FeedSectionLink>()
        val isMuteAuthor = Ref.BooleanRef()
        val isMuteDomain = Ref.BooleanRef()
        // Stays -1 until the board behind the item's reason has been loaded
        val boardVersion = Ref.IntRef().apply { element = -1 }
        // matchedBoardId starts null. Together with boardVersion not being -1, it gates board
        // updates on submit and the mute buttons on related-topic rows.
        val matchedBoardId = Ref.ObjectRef<String?>()
        // The reason links are read three ways: whether any is a topic, the first board link as
        // primary, and every non-board link as a row to display. Example: links [board B, topic T,
        // section S] give primary B, hasAttributedTopics true, and displayed [T, S].
        val sectionLinks = feedItem.reason?.sectionLinks
        val hasAttributedTopics = sectionLinks?.any { it.feedType == "topic" } ?: false
        val primarySectionLink = sectionLinks?.find { it.feedType == "board" }
        val displayedSectionLinks: List<FeedSectionLink> = sectionLinks?.filter { it.feedType != "board" } ?: emptyList()

        // The board lookup runs only when the reason names a board and at least one topic, and the
        // sheet shows loading in the meantime.
        if (primarySectionLink != null && hasAttributedTopics) {
            actionSheet.setLoading(true)
            // The request subscribes on IO and delivers on the main thread, so the handler and the
            // finally step can touch views.
            FlipboardManager.instance.apiClient.getAllBoards()
                    .subscribeOnIo()
                    .observeOnMainThread()
                    .doOnNext(BoardsLoadedHandler(actionSheet,
                            boardVersion,
                            matchedBoardId,
                            displayedSectionLinks,
                            primarySectionLink,
                            activity,
                            followedSections,
                            selectedSubsections))
                    .unsubscribeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        // doFinally runs whether the request succeeds or fails, so loading is
                        // always cleared and the related topic and mute rows are always added. The
                        // board state recorded by the handler decides whether topic rows get mute
                        // buttons.
                        applyLessLikeThis(actionSheet,
                                activity,
                                feedItem,
                                selectedTopics,
                                topicsToMute,
                                displayedSectionLinks,
                                boardVersion,
                                matchedBoardId,
                                isMuteDomain,
                                isMuteAuthor)
                    }
                    .subscribe(ObserverAdapter())
        } else {
            // When boards are enabled, the section's own board is fetched. This handler receives
            // all the selection state, and the finally step here only clears loading.
            if (FlipboardManager.instance.boardsEnabled) {
                actionSheet.setLoading(true)
                FlipboardManager.instance.apiClient.service
                        .getBoardsByIds(section.boardId)
                        .subscribeOnIo()
                        .observeOnMainThread()
                        .doOnNext(SectionResponseHandler(actionSheet, matchedBoardId, section, boardVersion, displayedSectionLinks, activity, feedItem, selectedTopics, topicsToMute, followedSections, isMuteDomain, isMuteAuthor))
                        .unsubscribeOn(AndroidSchedulers.mainThread())
                        .doFinally { hideProgress(actionSheet) }
                        .subscribe(ObserverAdapter())
            } else {
                // With boards off, rows are added at once with isSaved false, so related-topic
                // rows never show their mute button.
                addSectionAndMuteOptions(displayedSectionLinks, activity, actionSheet, feedItem, selectedTopics, topicsToMute, followedSections, isMuteDomain, isMuteAuthor, false)
            }
        }

        // Done is installed on every path, even while loading. selectedSubsections is handed only
        // to BoardsLoadedHandler, so on the other paths it stays empty and contributes no sub ids.
        actionSheet.setOnDoneClickListener { _ ->
            submitLessLikeThis(matchedBoardId, boardVersion, selectedSubsections, topicsToMute, followedSections, selectedTopics, feedItem, section, navFrom, isMuteDomain, isMuteAuthor, actionSheet)
        }
    }

    /**
     * Adds section link rows first, then related topics, then the mute row. Section rows appear
     * only for sections the user follows. isSaved affects only the related-topic mute buttons; the
     * mute row itself always uses the toggle form.
     */
    internal fun addSectionAndMuteOptions(
            displayedSectionLinks: List<FeedSectionLink>,
            activity: FlipboardActivity,
            actionSheet: ActionSheet, feedItem: FeedItem,
            selectedTopics: MutableSet<FeedSectionLink>,
            topicsToMute: MutableSet<FeedSectionLink>,
            followedSections: MutableSet<Section>,
            isMuteDomain: Ref.BooleanRef,
            isMuteAuthor: Ref.BooleanRef,
            isSaved: Boolean) {
        displayedSectionLinks.forEach {
            addSectionLinkRow(activity, actionSheet, followedSections, it)
        }
        addRelatedTopicOptions(activity, actionSheet, feedItem, selectedTopics, topicsToMute, displayedSectionLinks, isSaved)

        addMuteOptions(activity, actionSheet, feedItem, false, { m: Boolean, a: Boolean ->
            isMuteDomain.element = m
            isMuteAuthor.element = a
        })
    }

    /**
     * Runs from the board path's finally step. Topic rows get mute buttons only if a board version
     * and a board id were both recorded, meaning the board was matched. Unlike
     * addSectionAndMuteOptions, it adds no section link rows.
     */
    private fun applyLessLikeThis(actionSheet: ActionSheet, activity: FlipboardActivity, feedItem: FeedItem, selectedTopics: MutableSet<FeedSectionLink>, topicsToMute: MutableSet<FeedSectionLink>, displayedSectionLinks: List<FeedSectionLink>, boardVersion: Ref.IntRef, matchedBoardId: Ref.ObjectRef<String?>, isMuteDomain: Ref.BooleanRef, isMuteAuthor: Ref.BooleanRef) {
        actionSheet.setLoading(false)
        addRelatedTopicOptions(activity, actionSheet, feedItem, selectedTopics, topicsToMute, displayedSectionLinks, boardVersion.element != -1 && matchedBoardId.element != null)
        addMuteOptions(activity, actionSheet, feedItem, false, { m: Boolean, a: Boolean ->
            isMuteDomain.element = m
            isMuteAuthor.element = a
        })
    }

    private fun hideProgress(actionSheet: ActionSheet) {
        actionSheet.setLoading(false)
    }

    /**
     * Sends everything collected, in this order: board update, unfollows, topic negative
     * preferences, the not_interesting log, domain mute, author mute, the URL negative preference,
     * the feedback event, and dismiss. Each request is started on IO without waiting for the
     * others.
     */
    private fun submitLessLikeThis(matchedBoardId: Ref.ObjectRef<String?>,
                                   boardVersion: Ref.IntRef,
                                   selectedSubsections: MutableSet<FeedSectionLink>,
                                   topicsToMute: MutableSet<FeedSectionLink>,
                                   followedSections: MutableSet<Section>,
                                   selectedTopics: MutableSet<FeedSectionLink>,
                                   feedItem: FeedItem,
                                   section: Section,
                                   navFrom: String,
                                   isMuteDomain: Ref.BooleanRef,
                                   isMuteAuthor: Ref.BooleanRef,
                                   actionSheet: ActionSheet) {
        val boardId = matchedBoardId.element
        // The board update needs a loaded version and a matched id, and it is skipped when both id
        // lists are empty. The stored version is sent along with the update.
        if (boardVersion.element != -1 && boardId != null) {
            val sub = selectedSubsections.map { it.remoteid }
            val topicsToRemove = topicsToMute.map { it.remoteid }

            if (sub.isNotEmpty() || topicsToRemove.isNotEmpty()) {
                FlipboardManager.instance.apiClient.service
                        .updateBoardSections(boardId, sub, topicsToRemove, boardVersion.element)
                        .subscribeOnIo()
                        .subscribe(ObserverAdapter())
            }
        }

        // Each collected section is unfollowed, with its ad unfollow metric when one is present.
        followedSections.forEach {
            FlipboardManager.instance.user.unfollowSection(it, true, navFrom, it.adMetricValues?.unfollow, null, null)
        }

        selectedTopics.forEach {
            FlipboardManager.instance.apiClient.service
                    .sendNegativePreference("topic", it.remoteid, section.remoteId, System.currentTimeMillis(), false)
                    .subscribeOnIo()
                    .subscribe(ObserverAdapter())
        }

        // Example: selected topics with ids t1 and t2 log target "t1,t2" with success 1. With no
        // topics the target is an empty string, which logShowLess drops, and success is 0.
        val selectedTopicIds = selectedTopics.joinToString(",") { it.remoteid }
        logShowLess(feedItem, section, selectedTopics.isNotEmpty(), "not_interesting", selectedTopicIds, navFrom)

        if (isMuteDomain.element) {
            logShowLess(feedItem, section, true, "mute_domain", null, navFrom)
            FlipboardManager.instance.user.muteDomain(feedItem.sourceDomain)
        }

        if (isMuteAuthor.element) {
            muteAuthor(feedItem, section, navFrom)
        }

        // The URL negative preference is sent on every submit, even when nothing was picked.
        FlipboardManager.instance.apiClient.service
                .sendNegativePreference("url", feedItem.sourceURL, section.remoteId, System.currentTimeMillis(), false)
                .subscribeOn(Schedulers.io())
                .subscribe(ObserverAdapter())

        // DISINTEREST feedback is emitted on the user's stream, which observeFeedbackEvents hands
        // to FeedbackEventConsumer.
        FlipboardManager.instance.user.feedbackEvents.emit(UserSession2.ItemFeedbackEvent(UserSession2.FeedbackReason.DISINTEREST, feedItem))
        actionSheet.dismiss()
    }

    /**
     * Flips the mute button's own selected state, swaps its label between mute and muted, and
     * passes the new state to the optional callback. Example: the first tap gives selected, muted
     * and a callback with true; the second tap reverts all three.
     */
    private fun toggleMuteButton(muteButton: TextView, activity: FlipboardActivity, actionButtonClicked: ((Boolean) -> Unit)?,
                                 clickedView: View) {
        muteButton.isSelected = !muteButton.isSelected
        muteButton.text = activity.getString(if (muteButton.isSelected) StringRes.muted else StringRes.mute)
        actionButtonClicked?.invoke(muteButton.isSelected)
    }

    /**
     * Selection is stored on the whole row view rather than the button, and colour, label and
     * callback all follow that state. When selected the name uses topic_selected and the button
     * shows the active label; otherwise text_primary and the inactive label.
     */
    private fun toggleTopicSelected(customView: View, nameTextView: TextView, activity: FlipboardActivity, actionButton: TextView,
                                    activeStringId: Int, inactiveStringId: Int,
                                    actionButtonClicked: (Boolean) -> Unit,
                                    clickedView: View) {
        customView.isSelected = !customView.isSelected
        val isSelected = customView.isSelected
        nameTextView.setTextColor(if (isSelected) activity.getColorCompat(Dimens.topic_selected) else activity.getColorFromAttr(Colors.text_primary))
        actionButton.text = activity.resources.getString(if (isSelected) activeStringId else inactiveStringId)
        actionButtonClicked.invoke(isSelected)
    }

    /**
     * Inflates disinterest_topic_row with a name, a select button and an optional mute button. The
     * inactive label comes first: callers pass, for example, unfollow then unfollowed, so rows
     * start as unfollow. The mute button needs boardsEnabled and isSaved, and it calls
     * clickedView, which may be null.
     */
    internal fun inflateTopicRow(
            activity: FlipboardActivity,
            actionSheet: ActionSheet,
            text: CharSequence?,
            inactiveStringId: Int,
            activeStringId: Int,
            isSaved: Boolean,
            actionButtonClicked: (Boolean) -> Unit,
            clickedView: ((Boolean) -> Unit)?): View {
        val customView = actionSheet.inflateCustomView(Layouts.disinterest_topic_row)
        val nameTextView = customView.findViewById<TextView>(ResIds.topic_name)
        nameTextView.text = text

        val muteButton = customView.findViewById<TextView>(ResIds.disinterest_topic_mute)
        if (FlipboardManager.instance.boardsEnabled && isSaved) {
            muteButton.setOnClickListener {
                toggleMuteButton(muteButton, activity, clickedView, it)
            }
            muteButton.visibility = View.VISIBLE
        } else {
            muteButton.visibility = View.GONE
        }

        val actionButton = customView.findViewById<TextView>(ResIds.topic_select)
        actionButton.setText(inactiveStringId)
        actionButton.setOnClickListener {
            toggleTopicSelected(customView, nameTextView, activity, actionButton, activeStringId,
                    inactiveStringId, actionButtonClicked, it)
        }
        return customView
    }

    internal fun showMuteDialog(activity: FlipboardActivity, feedItem: FeedItem, section: Section, navFrom: String, filter: UsageEvent.Filter?) {
        val actionSheet = ActionSheet.create(activity)
        actionSheet.addItem(StringRes.report_copyright, onClick = CopyrightInfringeAction(feedItem, section, navFrom, filter, activity))
        actionSheet.addItem(StringRes.report_trademark, onClick = TrademarkInfringeAction(feedItem, section, navFrom, filter, activity))
        actionSheet.setOnCancelListener { logMuteDismissed(feedItem, section, navFrom, filter) }
        actionSheet.show()
    }

    private fun logMuteDismissed(feedItem: FeedItem, section: Section, navFrom: String, filter: UsageEvent.Filter?) {
        logItemEvent(feedItem, section, false, null, navFrom, filter)
    }

    /**
     * Opens the flag dialog. Its two callbacks log the report event as success or failure, with
     * usageType as the target id.
     */
    internal fun showLikeButtons(activity: FlipboardActivity, feedItem: FeedItem, section: Section, navFrom: String, source: String?, usageType: String, isPositiveClickable: Boolean = true, filter: UsageEvent.Filter? = null) {
        SocialActions.ReportHelper.showFlagItemDialog(activity, section, feedItem, source, isPositiveClickable,
                { logItemEvent(feedItem, section, true, usageType, navFrom, filter) },
                { logItemEvent(feedItem, section, false, usageType, navFrom, filter) })
    }

    /**
     * Logs a report action with success as 1 or 0. Unlike logShowLess, nav_from and target_id are
     * set even when null.
     */
    internal fun logItemEvent(feedItem: FeedItem, section: Section, success: Boolean, targetId: String?, navFrom: String?, filter: UsageEvent.Filter?) {
        val event = AdTracker.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.report, section, feedItem, null)
        event.set(UsageEvent.CommonEventData.success, if (success) 1 else 0)
        event.set(UsageEvent.CommonEventData.nav_from, navFrom)
        event.set(UsageEvent.CommonEventData.target_id, targetId)
        if (filter != null) {
            event.set(UsageEvent.CommonEventData.filter, filter)
        }
        event.submit()
    }

    /**
     * Multi-select picker: items stay open on tap, and TopicSelectionToggle shares selectedTopics
     * so that Done can read every pick.
     */
    private fun showTopicPicker(activity: FlipboardActivity, feedItem: FeedItem, section: Section, navFrom: String, relatedTopics: List<RelatedTopic>) {
        val selectedTopics = mutableSetOf<RelatedTopic>()
        val actionSheet = ActionSheet.create(activity)
        actionSheet.setTitle(StringRes.off_topic_title)
        for (topic in relatedTopics) {
            val title = Strings.format(activity.resources.getString(StringRes.off_topic_format, topic.title))
            actionSheet.addTextItem(title, dismissOnClick = false, onClick = TopicSelectionToggle(activity, selectedTopics, topic))
        }
        actionSheet.setOnDoneClickListener { reportOffTopicTopics(selectedTopics, feedItem, section, navFrom, actionSheet) }
        actionSheet.show()
    }

    /**
     * Logs the selected titles joined by commas, then sends one flag request per topic, typed
     * reportGroupPost in groups and offtopic elsewhere. Example: topics A and B give two requests
     * and log "A,B". With none, the log has success 0, no flags or feedback are sent, and the
     * sheet is still dismissed.
     */
    private fun reportOffTopicTopics(selectedTopics: MutableSet<RelatedTopic>, feedItem: FeedItem, section: Section, navFrom: String, actionSheet: ActionSheet) {
        val topicName = selectedTopics.map { it.title }.joinToString(",")
        logShowLess(feedItem, section, !selectedTopics.isEmpty(), "off_topic", topicName, navFrom)
        for (selectedTopic in selectedTopics) {
            val type = if (section.isGroup) "reportGroupPost" else "offtopic"
            FlipboardManager.instance.apiClient.service
                    .flagItem(feedItem.socialActivityId, selectedTopic.remoteId, feedItem.sourceURL, type)
                    .subscribeOnIo()
                    .subscribe(ObserverAdapter())
        }
        if (selectedTopics.isNotEmpty()) {
            FlipboardManager.instance.user.feedbackEvents.emit(UserSession2.ItemFeedbackEvent(UserSession2.FeedbackReason.OFF_TOPIC, feedItem))
        }
        actionSheet.dismiss()
    }

    /**
     * Builds the author link from item fields when there is a service and a username or user id;
     * otherwise it uses authorSectionLink. Unlike addMuteOptions, no display name is required
     * here. Without any author link nothing happens, not even logging.
     */
    internal fun muteAuthor(feedItem: FeedItem, section: Section, navFrom: String, filter: UsageEvent.Filter? = null) {
        val author = if (feedItem.service != null && (feedItem.authorUsername != null || feedItem.userid != null)) {
            FeedSectionLink().apply {
                userID = feedItem.userid
                username = feedItem.authorUsername
                title = feedItem.authorDisplayName
                service = feedItem.service
            }
        } else {
            feedItem.authorSectionLink
        }
        if (author != null) {
            FlipboardManager.instance.user.muteAuthor(author)
            // When the author has a user id, the user's section for that id is also unfollowed,
            // but only if it is followed.
            if (author.userID != null) {
                val user = FlipboardManager.instance.user
                val authorSection = user.findSection(Section.userSectionId(author.userID))
                if (authorSection != null && authorSection.isFollowed) {
                    FlipboardManager.instance.user.unfollowSection(authorSection, true, navFrom, null, null, null)
                }
            }
            logShowLess(feedItem, section, true, UsageEvent.MethodEventData.mute_profile.name, null, navFrom, filter)
        }
    }

    /**
     * Returns null for sponsored sections, ads, or when there is no reason or no text; the item's
     * reason takes priority over the section's. Only links that convert through toValidSectionLink
     * become clickable, and taps go to ReasonLinkClickHandler with navFrom.
     */
    fun buildReasonText(activity: FlipboardActivity, item: FeedItem, section: Section, navFrom: String): CharSequence? {
        var reasonText: CharSequence? = null
        if (!section.isSponsored && item.flintAd == null) {
            val reason = item.reason ?: section.meta.reason
            if (reason != null) {
                val text = reason.text
                if (text != null) {
                    val validSectionLinks = reason.sectionLinks?.mapNotNull { it.toValidSectionLink() }
                    reasonText = text.linkify(validSectionLinks, activity.getColorFromAttr(Colors.text_primary), null, true,
                            ReasonLinkClickHandler(activity, navFrom))
                }
            }
        }
        return reasonText
    }

    /**
     * target_id is set only when non-empty, so an empty joined list adds no target. The filter is
     * set only when one was given.
     */
    fun logShowLess(feedItem: FeedItem, section: Section, success: Boolean, method: String, targetId: String?, navFrom: String?, filter: UsageEvent.Filter? = null) {
        val event = AdTracker.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.show_less, section, feedItem, null)
        event.set(UsageEvent.CommonEventData.success, if (success) 1 else 0)
        event.set(UsageEvent.CommonEventData.method, method)
        event.set(UsageEvent.CommonEventData.nav_from, navFrom)
        if (!targetId.isNullOrEmpty()) {
            event.set(UsageEvent.CommonEventData.target_id, targetId)
        }
        if (filter != null) {
            event.set(UsageEvent.CommonEventData.filter, filter)
        }
        event.submit()
    }

    /**
     * Logs the tap, then builds the report options. The title is skipped for sponsored and ad
     * content. Off-topic appears only when there are related topics, paywall only for items not
     * marked paywall, and the five reason items for every item. Cancelling logs a failed report.
     */
    fun showReportSheet(activity: FlipboardActivity, feedItem: FeedItem, section: Section, navFrom: String, filter: UsageEvent.Filter? = null) {
        val event = AdTracker.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.tap_report, section, feedItem, null)
        event.set(UsageEvent.CommonEventData.nav_from, navFrom)
        if (filter != null) {
            event.set(UsageEvent.CommonEventData.filter, filter)
        }
        event.submit()

        val actionSheet = ActionSheet.create(activity)
        if (!section.isSponsored && feedItem.flintAd == null) {
            actionSheet.setTitle(StringRes.report_title)
        }
        // Related topics are copied into RelatedTopic values before any click, so the picker gets
        // the list as it was when the sheet was built.
        val relatedTopics = feedItem.relatedTopics.map { RelatedTopic(it.remoteid, it.title) }
        if (relatedTopics.isNotEmpty()) {
            actionSheet.addItem(StringRes.report_off_topic, onClick = {
                showTopicPicker(activity, feedItem, section, navFrom, relatedTopics)
            })
        }
        if (!feedItem.paywall) {
            actionSheet.addItem(StringRes.report_paywall, onClick = PaywallReportAction(feedItem, section, navFrom, filter))
        }
        actionSheet.addItem(StringRes.report_reason_inappropriate, onClick = InappropriateReportAction(activity, feedItem, section, navFrom, filter))
        actionSheet.addItem(StringRes.report_reason_intellectual_property, onClick = IntellectualPropertyReportAction(activity, feedItem, section, navFrom, filter))
        actionSheet.addItem(StringRes.report_reason_spam, onClick = SpamReportAction(activity, feedItem, section, navFrom, filter))
        actionSheet.addItem(StringRes.report_reason_hateful, onClick = HatefulReportAction(activity, feedItem, section, navFrom, filter))
        actionSheet.addItem(StringRes.report_reason_misleading, onClick = MisleadingReportAction(activity, feedItem, section, navFrom, filter))
        actionSheet.setOnCancelListener { logItemEvent(feedItem, section, false, null, navFrom, filter) }
        actionSheet.show()
    }

    /**
     * Subscribes FeedbackEventConsumer, with the content view and user, to the feedback stream
     * that submitLessLikeThis and reportOffTopicTopics emit on. The stream first goes through
     * RxUtils.bindToActivity with the activity, and the returned Disposable lets the caller end
     * the subscription.
     */
    fun observeFeedbackEvents(activity: FlipboardActivity, contentView: View): Disposable {
        val user = FlipboardManager.instance.user
        return RxUtils.bindToActivity(user.feedbackEvents.events(), activity).subscribe(FeedbackEventConsumer(contentView, activity, user))
    }
}
