package flipboard.gui.section

import android.content.Context
import android.content.Intent
import flipboard.gui.board.AdHelper
import com.flipboard.data.models.ValidSectionLink
import flipboard.activities.BaseActivity
import flipboard.activities.SectionActivity
import flipboard.activities.ServiceLoginActivity
import flipboard.model.Ad
import flipboard.model.ContentDrawerListItemSection
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.SearchResultItem
import flipboard.model.SidebarGroup
import flipboard.model.TocSection
import flipboard.model.toValidSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * The constructor is private, so instances come only from the factory methods, each of which
 * resolves a Section first.
 */
class SectionLauncher private constructor(private val section: Section) {
    fun open(
        context: Context,
        navFrom: String
    ) {
        // This passes the same values as launch's defaults, so it is equivalent to launch(context,
        // navFrom).
        launch(context, navFrom, null, null, null, false, null, null)
    }

    fun openWithExtras(
        context: Context,
        navFrom: String,
        extraRectWidth: String?,
        extraRectHeight: String?
    ) {
        // Only the rect size is forwarded. The image, filter and callback stay unset.
        launch(context, navFrom, extraRectWidth, extraRectHeight, null, false, null, null)
    }

    fun launch(
        context: Context,
        navFrom: String,
        extraRectWidth: String? = null,
        extraRectHeight: String? = null,
        extraImage: String? = null,
        extraSelectedImageIcon: Boolean = false,
        firstItemFilter: UsageEvent.Filter? = null,
        firstItemCallback: ((Intent) -> Unit)? = null
    ) {
        // The intent may target the login screen rather than the section; see createIntent.
        context.startActivity(
            createIntent(
                context,
                navFrom,
                extraRectWidth,
                extraRectHeight,
                extraImage,
                extraSelectedImageIcon,
                firstItemFilter,
                firstItemCallback
            )
        )
    }

    /**
     * Creates an [Intent] that opens the section. If the section's service is configured but the
     * user has no account for it, the intent opens [ServiceLoginActivity] instead.
     *
     * @param context  The [Context].
     * @param navFrom  The source of the navigation.
     * @param firstItemCallback Invoked with the section intent before it is returned.
     * @return The created `Intent`.
     */
    fun createIntent(
        context: Context,
        navFrom: String,
        extraRectWidth: String? = null,
        extraRectHeight: String? = null,
        extraImage: String? = null,
        extraSelectedImageIcon: Boolean = false,
        firstItemFilter: UsageEvent.Filter? = null,
        firstItemCallback: ((Intent) -> Unit)? = null
    ): Intent {
        val sectionId = section.getRemoteId()
        // When the section's service is configured but the user has no account for it, the login
        // screen is returned instead. The rect, image, filter and callback arguments are then
        // dropped, and firstItemCallback is never invoked.
        return if (FlipboardManager.instance.hasConfigService(sectionId)
            && !FlipboardManager.instance.user.hasAccount(sectionId)
        ) {
            Intent(context, ServiceLoginActivity::class.java).apply {
                putExtra("service", sectionId)
                putExtra("extra_usage_login_opened_from", navFrom)
            }
        } else {
            SectionActivity.newIntent(
                context,
                sectionId,
                navFrom,
                extraRectWidth,
                extraRectHeight,
                extraImage,
                extraSelectedImageIcon,
                firstItemFilter
            ).apply {
                // The extra is written only when the caller is a BaseActivity that was not itself
                // launched by Flipboard, which carries false forward. In every other case the
                // intent has no such extra.
                if (context is BaseActivity && !context.launchedByFlipboard) {
                    putExtra("launched_by_flipboard_activity", false)
                }
                // The callback runs last, so it sees and may change the fully built section intent
                // before it is returned.
                firstItemCallback?.invoke(this)
            }
        }
    }

    companion object Factory {

        /**
         * Records the ad, and the section it came from, on the section it leads to.
         */
        private fun applyAd(section: Section, ad: Ad?, source: Section?) {
            // Without an ad nothing is written, so any referral data already on the section is
            // left as it is.
            if (ad != null) {
                section.setReferringAdId(ad.ad_id)
                section.setReferringAdInfo(AdHelper.adInfo(ad))
                // The source ID is recorded only alongside an ad. The metric values are set
                // whether or not a source is given.
                if (source != null) {
                    section.setReferringAdSectionId(source.getRemoteId())
                }

                section.setReferringAdMetricValues(ad.metricValues)
            }
        }

        @JvmStatic
        fun createFromValidLink(
            sectionLink: ValidSectionLink,
            ad: Ad? = null,
            source: Section? = null
        ): SectionLauncher {
            // There is no lookup by remote ID here. The section comes straight from the link and
            // is not added to the user's extra sections in this method.
            val section = Section.fromLink(sectionLink)

            applyAd(section, ad, source)

            return SectionLauncher(section)
        }

        /**
         * Creates a [SectionLauncher] from a [ContentDrawerListItemSection].
         *
         * @param sectionItem The section item.
         * @return The created `SectionLauncher`.
         */
        @JvmStatic
        fun createFromDrawerItem(sectionItem: ContentDrawerListItemSection): SectionLauncher {
            val user = FlipboardManager.instance.user
            val section =
                user.findSectionByRemoteId(sectionItem.remoteid.toString()) ?: Section(sectionItem).also {
                    user.addExtraSection(it)
                }
            return SectionLauncher(section)
        }

        /**
         * Creates a [SectionLauncher] from a [FeedSectionLink].
         *
         * @param sectionLink The section link.
         * @return The created `SectionLauncher`.
         */
        @JvmStatic
        fun createFromFeedLink(sectionLink: FeedSectionLink): SectionLauncher {
            return createFromFeedLinkWithAd(sectionLink)
        }

        /**
         * Creates a [SectionLauncher] from a [FeedSectionLink].
         *
         * @param sectionLink The section link.
         * @param ad              An optional ad.
         * @param source          An optional ad originating section.
         * @return The created `SectionLauncher`.
         */
        @JvmStatic
        fun createFromFeedLinkWithAd(
            sectionLink: FeedSectionLink, ad: Ad? = null, source: Section? = null
        ): SectionLauncher {
            // The !! throws a NullPointerException when the feed link cannot be converted to a
            // ValidSectionLink.
            val section = sectionLink.toValidSectionLink()!!
            return createFromValidLink(section, ad, source)
        }

        fun createFromSearchResult(searchResultItem: SearchResultItem): SectionLauncher {
            val user = FlipboardManager.instance.user
            val section =
                user.findSectionByRemoteId(searchResultItem.remoteid.toString()) ?: Section(searchResultItem).also {
                    user.addExtraSection(it)
                }
            return SectionLauncher(section)
        }

        fun createFromToc(tocSection: TocSection): SectionLauncher {
            val user = FlipboardManager.instance.user
            // The existing section with this remote ID is reused, and a new one is registered for
            // later lookups.
            val section = user.findSectionByRemoteId(tocSection.remoteid) ?: Section(tocSection).also {
                user.addExtraSection(it)
            }
            return SectionLauncher(section)
        }

        /**
         * Creates a [SectionLauncher] from a [Section].
         *
         * @param section The section.
         * @return The created `SectionLauncher`.
         */
        @JvmStatic
        fun createFromSection(section: Section): SectionLauncher {
            val user = FlipboardManager.instance.user
            // A section is registered only when no section with its remote ID exists. If another
            // instance shares the ID, this instance is still launched but is not registered.
            if (user.findSectionByRemoteId(section.getRemoteId()) == null) {
                user.addExtraSection(section)
            }
            return SectionLauncher(section)
        }

        /**
         * Creates a [SectionLauncher] from a section remote ID. If the section is not currently loaded
         * in the section map then a new section instance will be created from the default section service.
         *
         * @param sectionId The section remote ID.
         * @return The created `SectionLauncher`.
         */
        @JvmStatic
        fun createFromSectionId(sectionId: String): SectionLauncher {
            // Every other argument takes its default, so the service name is "flipboard" and no ad
            // or extras are applied.
            return createFromSectionDetailsWithMap(sectionId)
        }

        /**
         * Creates a [SectionLauncher] from the given section details. If a section with the
         * remote ID does not currently exist then a new section instance will be created with the
         * given details.
         *
         * @param sectionId          The section remote ID.
         * @param sectionTitle   The section title.
         * @param sectionSubtitle       The section subtitle.
         * @param sectionServiceName The service name.
         * @return The created `SectionLauncher`.
         */
        @JvmStatic
        fun createFromSectionDetails(
            sectionId: String,
            sectionTitle: String?,
            sectionSubtitle: String?,
            sectionServiceName: String?,
            pageImageUrl: String?
        ): SectionLauncher {
            // The explicit null for sectionServiceName replaces the "flipboard" default, so a null
            // service here is passed through as null.
            return createFromSectionDetailsWithMap(
                sectionId = sectionId,
                sectionTitle = sectionTitle,
                sectionSubtitle = sectionSubtitle,
                sectionServiceName = sectionServiceName,
                pageImageUrl = pageImageUrl,
                ad = null,
                source = null,
                optionalSectionExtras = null
            )
        }

        /**
         * Creates a [SectionLauncher] from the given section details. If a section with the
         * remote ID does not currently exist then a new section instance will be created with the
         * given details.
         *
         * @param sectionId          The section remote ID.
         * @param sectionTitle   The section title.
         * @param sectionSubtitle       The section subtitle.
         * @param sectionServiceName The service name.
         * @param pageImageUrl       The section cover image URL.
         * @param ad                 An optional ad.
         * @param source             An optional ad originating section.
         * @return The created `SectionLauncher`.
         */
        @JvmStatic
        fun createFromSectionDetailsWithAd(
            sectionId: String,
            sectionTitle: String?,
            sectionSubtitle: String?,
            sectionServiceName: String?,
            pageImageUrl: String?,
            ad: Ad?,
            source: Section?
        ): SectionLauncher {
            return createFromSectionDetailsWithMap(
                sectionId = sectionId,
                sectionTitle = sectionTitle,
                sectionSubtitle = sectionSubtitle,
                sectionServiceName = sectionServiceName,
                pageImageUrl = pageImageUrl,
                ad = ad,
                source = source,
                optionalSectionExtras = null
            )
        }

        /**
         * Creates a [SectionLauncher] from the given section details. If a section with the
         * remote ID does not currently exist then a new section instance will be created with the
         * given details.
         *
         * @param sectionId              The section remote ID.
         * @param sectionTitle       The section title.
         * @param sectionSubtitle           The section subtitle.
         * @param sectionServiceName     The service name.
         * @param pageImageUrl           The section cover image URL.
         * @param ad                     An optional ad.
         * @param source                 An optional ad originating section.
         * @param optionalSectionExtras Optional map of section extras.
         * @return The created `SectionLauncher`.
         */
        @JvmStatic
        fun createFromSectionDetailsWithMap(
            sectionId: String,
            sectionTitle: String? = null,
            sectionSubtitle: String? = null,
            sectionServiceName: String? = "flipboard",
            pageImageUrl: String? = null,
            ad: Ad? = null,
            source: Section? = null,
            optionalSectionExtras: Map<String, Any?>? = null
        ): SectionLauncher {
            val user = FlipboardManager.instance.user
            val section = user.getOrCreateSection(
                sectionId, sectionTitle, pageImageUrl, sectionServiceName, null, false
            )

            applyAd(section, ad, source)
            // This runs on every path, including when the extras map is null.
            section.setExtras(optionalSectionExtras)

            return SectionLauncher(section)
        }

        fun createFromTitledItems(
            sectionId: String,
            service: String?,
            title: String,
            list: List<SidebarGroup>?,
            items: List<FeedItem> = emptyList()
        ): SectionLauncher {
            // The items and sidebar groups are used only when a new section is built. An existing
            // section keeps its own content.
            val section = FlipboardManager.instance.user.findSectionByRemoteId(sectionId)
                ?: Section(sectionId, service, title, items, list)
            return createFromSection(section)
        }
    }
}
