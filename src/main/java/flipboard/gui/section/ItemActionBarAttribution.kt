/*
 * Renders an attribution row for a feed item: a face pile of author avatars, a badge for the
 * attribution type, a styled title and a subtitle. A caller first binds through
 * bindItemWithReferrers or bindItem. Each of these stores the item and section in lateinit fields
 * that buildTitle, buildSubtitle and buildAuthorName later read, so a bind call must come before
 * those helpers run. Both bind paths choose a list of attribution items, pass it to the title,
 * subtitle and avatar builders, wire the avatar click, and set the badge. Text is built from
 * string resources that hold a "%s" slot, with spans for the medium typeface, the username color
 * and clickable links that launch a section.
 */
package flipboard.gui.section

import ads.AdTextUtil
import ads.AdTextUtil.ClickSpan
import ads.TypefaceSpan
import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.util.Strings
import app.util.getColorCompat
import app.util.resolveAttrData
import flipboard.gui.FLTextView
import flipboard.gui.bindView
import flipboard.gui.comments.OverlappingFacePileView
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section
import res.ColorIds
import res.Colors
import res.Dimens
import res.Layouts
import res.ResIds
import res.StringRes

/**
 * A widget that shows the attribution of one or more feed items: a face pile of authors,
 * a badge, a title and a subtitle.
 **/
class ItemActionBarAttribution : LinearLayout {
    /**
     * Delegated lookups into the layout that the constructor inflates into this view.
     */
    private val avatarView by bindView<OverlappingFacePileView>(ResIds.attribution_avatar)
    private val badgeView by bindView<AttributionBadgeView>(ResIds.attribution_badge)
    private val titleView by bindView<FLTextView>(ResIds.attribution_title)
    private val subtitleView by bindView<FLTextView>(ResIds.attribution_subtitle)

    /**
     * If true, the title and subtitle use the inverted text color.
     */
    var inverted = false
        set(value) {
            // buildTitle, buildSubtitle and buildAuthorName read this flag when they pick link
            // colors, so set it before binding if the links should use the inverted color too.
            val newColor = if (value) context.getColorCompat(ColorIds.white_65) else context.resolveAttrData(Colors.attribution_text_color)

            for (v in listOf(titleView, subtitleView)) {
                v.setTextColor(newColor)
                v.setInverted(value)
            }
            field = value
        }

    /**
     * Set by either bind method; reading these before a bind call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var item: FeedItem
    private lateinit var section: Section

    /**
     * Inflates the row layout into this view, lays it out horizontally and sizes the avatars from
     * the dimension resource.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(Layouts.item_action_bar_attribution, this)
        orientation = LinearLayout.HORIZONTAL
        avatarView.setAvatarSize(resources.getDimensionPixelSize(Dimens.attribution_avatar_size))
    }

    /**
     * Formats raw with text, then spans the inserted text from the index of "%s" in raw. For
     * example, "Added to %s" with "Tech" gives "Added to Tech", ix 9 and end 13, which covers
     * "Tech". The offsets hold only if nothing before "%s" changes length during formatting.
     */
    private fun buildLinkedText(raw: String, text: String, span: AdTextUtil.ClickSpan): SpannableStringBuilder {
        val ix = raw.indexOf("%s")
        val formattedText = Strings.format(raw, text)

        val end = ix + text.length
        val builder = SpannableStringBuilder(formattedText)
        builder.setSpan(span, ix, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(TypefaceSpan(FlipboardManager.getInstance().mediumTypeface), ix, end, 0)
        return builder
    }


    /**
     * Splices text into the resource by hand instead of formatting it, so any spans already on
     * text survive. For "%s retweeted this", the prefix is empty, then the name, then everything
     * after the two "%s" characters. The resource must contain "%s".
     */
    private fun formatWithArgument(stringID: Int, text: CharSequence): SpannableStringBuilder {
        val string = context.resources.getString(stringID)
        val ix = string.indexOf("%s")
        val builder = SpannableStringBuilder()
        builder.append(string.subSequence(0, ix))
        builder.append(text)
        builder.append(string.subSequence(ix + 2, string.length))
        return builder
    }

    /**
     * @return the authors used to populate the "face pile" of the [ItemActionBarAttribution];
     * only the original author when one of [items] is a retweet. */
    private fun buildAvatarList(items: List<FeedItem>): List<OverlappingFacePileView.Face> {
        // A retweet in the list reduces the pile to the original author alone, and only when that
        // author has a display name.
        val retweet = items.firstOrNull { it.isRetweetText }
        val originalItem = if (retweet != null && retweet.isRetweetText) retweet.findOriginal() else null
        if (originalItem != null && originalItem.authorDisplayName != null) {
            return listOf(
                OverlappingFacePileView.Face(
                    originalItem.authorDisplayName!!,
                    originalItem.authorImage?.smallestAvailableUrl
                )
            )
        }

        // Otherwise there is one face per item, in list order. Items without a display name are
        // skipped, so the result can be empty.
        val list = ArrayList<OverlappingFacePileView.Face>()
        for (item in items) {
            val displayName = item.authorDisplayName
            val listItem = if (displayName != null) {
                OverlappingFacePileView.Face(displayName, item.authorImage?.smallestAvailableUrl)
            } else {
                null
            }
            listItem?.let { list.add(it) }
        }
        return list
    }

    /**
     * Builds the subtitle from the bound [item] and the first of [items].
     */
    private fun buildSubtitle(items: List<FeedItem>): CharSequence? {
        // items must not be empty. The first three branches test the bound item's primary item,
        // while the later ones test the first entry of items.
        val first = items.first()
        val primaryItem = item.primaryItem
        if (primaryItem.isRetweetText) {
            val displayName = primaryItem.authorDisplayName
            // A null or empty display name is returned unchanged, which leaves no subtitle text.
            if (displayName.isNullOrEmpty()) return displayName

            // Only these two services have a wording; any other service gives no subtitle.
            val stringId = when (primaryItem.service) {
                "twitter" -> StringRes.x_retweeted_this
                "mastodon" -> StringRes.x_boosted_this
                else -> return null
            }
            // When the author already belongs to the shown section, the name is bold and unlinked,
            // followed by the colored username. Otherwise buildAuthorName may turn it into a link.
            if (isAuthorInSection(primaryItem, section)) {
                val name = SpannableStringBuilder(displayName)
                name.setSpan(
                    TypefaceSpan(FlipboardManager.getInstance().mediumTypeface),
                    0,
                    name.length,
                    0
                )
                val username = primaryItem.authorUsername
                if (username != null) {
                    name.append(" ")
                    name.append(buildUsernameSpan(username))
                }
                return formatWithArgument(stringId, name)
            } else {
                val name = buildAuthorName(primaryItem) ?: return null
                return formatWithArgument(stringId, name)
            }
        } else if (primaryItem.isAttributionTweet && primaryItem.findOriginal() != primaryItem) {

            val originalItem = primaryItem.findOriginal()
            // With no display name, the bold span is empty and only the username, if there is one,
            // appears.
            val displayName = originalItem.authorDisplayName ?: ""
            val authorName = SpannableStringBuilder(displayName)

            authorName.setSpan(
                TypefaceSpan(FlipboardManager.getInstance().mediumTypeface),
                0,
                authorName.length,
                0
            )

            val username = originalItem.authorUsername
            if (username != null) {
                authorName.append(" ")
                authorName.append(buildUsernameSpan(username))
            }
            return formatWithArgument(StringRes.x_replied_to_this, authorName)
        } else if (primaryItem.isFromMastodon && primaryItem.inReplyToID != null) {
            // The replied-to author is the title of the first section link flagged
            // inReplyToAuthor; with no such link there is no subtitle.
            val author = primaryItem.sectionLinks?.firstOrNull {
                it.inReplyToAuthor == true
            }?.title ?: return null

            return formatWithArgument(StringRes.x_replied_to_this, author)
        } else if (first.isAttributionAdd) {
            val link = first.magazineSectionLink
            val title = link?.title

            // A clickable magazine link appears only when the link has a non-blank title and
            // points somewhere other than the current section. In every other case the plain
            // "added story" text is used.
            if (link != null && title != null && !title.isBlank()) {
                if (section.getMeta().remoteid != link.remoteid) {
                    val textColor = if (inverted) context.getColorCompat(ColorIds.white_65) else context.resolveAttrData(
                        Colors.attribution_link_color
                    )
                    val span = SectionLinkSpan(textColor, link, this)
                    val raw = context.resources.getString(StringRes.added_to_magazine_format)
                    return buildLinkedText(raw, title, span)
                }
            }
            return context.resources.getString(StringRes.added_story)
        } else if (first.isAttributionLike) {
            return context.resources.getString(StringRes.liked_subtitle)
        } else if (first.isFromMastodon) {
            return context.getString(StringRes.toot_subtitle)
        } else if (first.isAttributionTweet) {
            // Uses the author's short summary, or falls back to the curated-article text when it
            // is null or empty.
            var text = first.authorSectionLink?.shortSummary
            if (text.isNullOrEmpty()) {
                text = context.resources.getString(StringRes.added_curated_article)
            }
            return text
        }
        return null
    }

    /**
     * Formats the username through the resource and colors the whole result with the theme's
     * username color.
     */
    private fun buildUsernameSpan(username: String): SpannableString {
        val formattedUsername = Strings.format(context.getString(StringRes.twitter_username), username)
        val builder = SpannableString(formattedUsername)
        val usernameColor = context.resolveAttrData(Colors.attribution_username_color)
        builder.setSpan(
            ForegroundColorSpan(usernameColor),
            0,
            builder.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return builder
    }

    /**
     * Returns linked author text only when the author's section differs from the shown section.
     * Otherwise it returns the plain display name, which may be null.
     */
    private fun buildAuthorName(item: FeedItem): CharSequence? {
        item.authorSectionLink?.let {
            if (!Section.isSameRemoteId(it.remoteid, section.getSectionId())) {
                return AdTextUtil.buildAuthorText(
                    item.authorDisplayName,
                    listOf(
                        it
                    ),
                    section,
                    null,
                    "layout",
                    if (inverted) context.getColorCompat(ColorIds.white_65) else context.resolveAttrData(
                        Colors.attribution_link_color
                    ),
                    false,
                    null
                )
            }
        }
        return item.authorDisplayName
    }

    /**
     * This is a substring test on the section id, looser than the isSameRemoteId check in
     * buildAuthorName.
     */
    private fun isAuthorInSection(item: FeedItem, section: Section): Boolean {
        val remoteId = item.authorSectionLink?.remoteid
        return remoteId != null && section.getSectionId().contains(remoteId)
    }

    private fun setBadge(item: FeedItem) {
        // The checks run in order and the first match wins, so an item flagged both add and tweet
        // gets ADD. When none match, the badge is hidden.
        val badgeConfig = when {
            item.isAttributionAdd -> AttributionBadgeView.AttributionType.ADD
            item.isAttributionLike -> AttributionBadgeView.AttributionType.LIKE
            item.isFromMastodon -> AttributionBadgeView.AttributionType.TOOT
            item.isAttributionTweet -> AttributionBadgeView.AttributionType.TWEET
            else -> null
        }

        badgeConfig?.let {
            badgeView.setAttribution(it)
            badgeView.visibility = View.VISIBLE
        } ?: run {
            badgeView.visibility = GONE
        }
    }

    /**
     * Builds the title from items and the bound item. The first two branches and the reply branch
     * describe the original or replying author, while the size branches describe the curators in
     * items.
     */
    fun buildTitle(items: List<FeedItem>): CharSequence {
        val styledAttr = SpannableStringBuilder()
        val first = items.first()
        val primaryItem = item.primaryItem
        // For a retweet, the title names the original author of the first item rather than the
        // retweeter.
        if (primaryItem.isRetweetText) {
            val firstItem = first.findOriginal()
            styledAttr.append(buildAuthorName(firstItem))
            firstItem.authorUsername?.let {
                styledAttr.append(" ")
                styledAttr.append(buildUsernameSpan(it))
            }
        } else if (item.isStatus && item.isAttributionAdd && item.findOriginal() != item) {
            val firstItem = item.findOriginal()
            firstItem.authorDisplayName?.let {
                styledAttr.append(buildAuthorName(firstItem))
            }
            firstItem.authorUsername?.let {
                styledAttr.append(" ")
                styledAttr.append(buildUsernameSpan(it))
            }
        } else if (first.isAttributionTweet && primaryItem.findOriginal() != primaryItem) {
            // Same rule as the subtitle: an author inside the shown section is bold and not
            // linked.
            if (isAuthorInSection(item, section)) {
                val name = SpannableStringBuilder(item.authorDisplayName ?: "")
                name.setSpan(
                    TypefaceSpan(FlipboardManager.getInstance().mediumTypeface),
                    0,
                    name.length,
                    0
                )
                styledAttr.append(name)
            } else {
                item.authorDisplayName?.let {
                    styledAttr.append(buildAuthorName(item))
                }
            }
            item.authorUsername?.let {
                styledAttr.append(" ")
                styledAttr.append(buildUsernameSpan(it))
            }

        } else if (items.size == 1) {
            buildAuthorName(first)?.let {
                styledAttr.append(it)
                if (first.isAttributionTweet) {
                    first.authorUsername?.let { username ->
                        styledAttr.append(" ")
                        styledAttr.append(buildUsernameSpan(username))
                    }
                }
            }
        } else if (items.size > 1) {
            val firstAuthorName = first.authorDisplayName
            if (firstAuthorName != null) {
                if (firstAuthorName.isNotEmpty()) {
                    val stringId =
                        if (items.size > 2) StringRes.and_x_more_curated_this else StringRes.person_and_x_more_curated_this
                    val formatted = Strings.format(resources.getString(stringId), firstAuthorName, items.size - 1)
                    styledAttr.append(formatted)
                    // The first occurrence of the name in the formatted text gets the link and
                    // bold spans. With an empty name skipped above, the index is found whenever
                    // the resource keeps the name's placeholder.
                    val ix = styledAttr.indexOf(firstAuthorName)
                    val color =
                        if (inverted) context.getColorCompat(ColorIds.white_65) else context.resolveAttrData(
                            Colors.attribution_link_color
                        )
                    val span = AuthorLinkSpan(color, first, this)
                    styledAttr.setSpan(
                        span, ix, ix + firstAuthorName.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    styledAttr.setSpan(
                        TypefaceSpan(FlipboardManager.getInstance().mediumTypeface),
                        ix,
                        ix + firstAuthorName.length,
                        0
                    )
                }
            }
        }

        return styledAttr
    }

    /**
     * Binds the first attribution of [item] together with the referring items of the same type,
     * or hides this view when [item] has no referrers or no attribution.
     *
     * @param item the item whose attributions are shown
     * @return the original of the first attribution item, or null if there is none
     */
    fun bindItemWithReferrers(section: Section, item: FeedItem): FeedItem? {
        this.item = item
        this.section = section

        val references = item.referredByItems
        val attributionItem = item.firstAttributionItem

        if (references != null && attributionItem != null) {
            val shortSummary = attributionItem.authorSectionLink?.shortSummary
            // An attribution with neither its own text nor an author summary is shown as a group:
            // every referrer of the same type, one per username. Otherwise it is shown alone.
            val attributionList = if (
                attributionItem.plainText.isNullOrEmpty() && shortSummary.isNullOrEmpty()
            ) {
                // distinctBy keeps the first referrer for each username, so duplicates later in
                // the list are dropped.
                references.filter { it.type == attributionItem.type }.distinctBy { it.authorUsername }
            } else {
                listOf(attributionItem)
            }

            titleView.text = buildTitle(attributionList)
            AdTextUtil.setMaxLines(titleView, 1)

            val subtitle = buildSubtitle(attributionList)
            if (subtitle is SpannedString) {
                AdTextUtil.setMaxLines(subtitleView, 1)
            }
            subtitleView.text = subtitle
            avatarView.setFacePileList(buildAvatarList(attributionList))

            // Tapping the avatars opens the author's section only when exactly one attribution is
            // shown. Tapping a group does nothing.
            avatarView.setOnClickListener {
                if (attributionList.size == 1) {
                    attributionList.firstOrNull()?.primaryItem?.findOriginal()?.authorSectionLink?.let {
                        SectionLauncher
                            .createFromFeedLinkWithAd(it)
                            .launch(context, "layout")
                    }
                }
            }

            setBadge(attributionItem)

        } else {
            visibility = GONE
        }
        // Null when there was no attribution item, including the case where references were
        // present but no attribution item was found.
        return attributionItem?.findOriginal()
    }

    /**
     * Binds the given [item] to [ItemActionBarAttribution]; for a status that adds an earlier
     * item, the original item is bound instead.
     *
     * @return the item that was bound
     * @see bindItemWithReferrers
     */
    fun bindItem(section: Section, item: FeedItem): FeedItem? {
        // Unlike bindItemWithReferrers, this always binds exactly one item and never changes this
        // view's visibility.
        this.item = item
        this.section = section

        // A status that adds an earlier item is shown as that earlier item.
        val attributionList =
            if (item.isStatus && item.primaryItem.isAttributionAdd && item.findOriginal() != item) {
                listOf(item.findOriginal())
            } else {
                listOf(item)
            }

        titleView.text = buildTitle(attributionList)
        subtitleView.text = buildSubtitle(attributionList)
        avatarView.setFacePileList(buildAvatarList(attributionList))

        avatarView.setOnClickListener {
            if (attributionList.size == 1) {
                attributionList.firstOrNull()?.primaryItem?.findOriginal()?.authorSectionLink?.let {
                    SectionLauncher
                        .createFromFeedLinkWithAd(it)
                        .launch(context, "layout")
                }
            }
        }

        // The badge and the return value both come from the single bound entry, which may be the
        // original rather than item.
        setBadge(attributionList.first())

        return attributionList.first()
    }

    /**
     * A link on the first curator's name in a grouped title; it opens that curator's section.
     */
    private class AuthorLinkSpan(
        color: Int,
        private val item: FeedItem
    ,
        private val attribution: ItemActionBarAttribution
    ) : ClickSpan(color) {

        override fun onClick(widget: View) {
            // Nothing happens when the item has no author section link.
            item.authorSectionLink?.let {
                SectionLauncher
                    .createFromFeedLinkWithAd(it)
                    .launch(attribution.context, "layout")
            }
        }

        /**
         * Sets only the color and does not call the superclass, so any other styling ClickSpan
         * would apply is skipped.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = textColor()
        }
    }

    /**
     * ClickSpan that opens the linked section.
     **/
    private class SectionLinkSpan(
        color: Int,
        private val link: FeedSectionLink
    ,
        private val attribution: ItemActionBarAttribution
    ) : ClickSpan(color) {

        /**
         * Launches the section the link points to, using the attribution view's context.
         */
        override fun onClick(view: View) {
            SectionLauncher
                .createFromFeedLinkWithAd(link)
                .launch(attribution.context, "layout")
        }

        /**
         * Uses the color passed at construction and applies no other styling.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = textColor()
        }
    }
}
