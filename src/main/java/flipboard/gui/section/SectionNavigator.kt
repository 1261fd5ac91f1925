package flipboard.gui.section

import ads.ActionSheet
import com.flipboard.data.models.ValidSectionLink
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.activities.BaseActivity
import flipboard.model.FeedItem
import flipboard.model.toValidSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.SocialActions
import io.reactivex.rxjava3.schedulers.Schedulers
import res.StringRes
import rx.NoOpObserver

/**
 * A dialog to switch to another section: the sub-sections of [parentSection] given in
 * [sectionLinks], or else the user's own sections. A picked sub-section goes to [listener] when
 * there is one; otherwise it opens.
 */
class SectionNavigator @JvmOverloads constructor(
    private val activity: BaseActivity,
    private val section: Section,
    private val parentSection: Section? = null,
    private val sectionLinks: List<ValidSectionLink>? = null,
    private val listener: ((ValidSectionLink) -> Unit)? = null,
) {

    fun show() {
        val links = sectionLinks?.takeIf { it.isNotEmpty() }
            ?: FlipboardManager.instance.user.sections.map { it.toValidSectionLink() }
        val titles = links.map { it.title ?: it.remoteId }.toTypedArray<CharSequence>()
        MaterialAlertDialogBuilder(activity)
            .setTitle((parentSection ?: section).title)
            .setItems(titles) { dialog, which ->
                dialog.dismiss()
                val link = links[which]
                val onPicked = listener
                if (onPicked != null) {
                    onPicked(link)
                } else {
                    SectionLauncher.createFromValidLink(link).launch(activity, "layout_nav_bar")
                }
            }
            .show()
    }
}

/**
 * Told when an item of the section is opened.
 */
fun interface SectionListener {
    fun onItemOpened(item: FeedItem)
}

/**
 * Shares a section; [titleRes] titles the share sheet.
 */
object SectionShareSheet {
    class Args @JvmOverloads constructor(val section: Section, val titleRes: Int = resources.StringRes.share_sheet_title)
}

/**
 * Reports a section.
 */
object FlagSectionSheet {
    class Args(val section: Section)
}

/**
 * Opens the share sheet for the section's link.
 */
fun shareSection(context: ActionContext, args: SectionShareSheet.Args) {
    SocialActions.shareSection(context.activity, args.section, context.navFrom, context.filter, args.titleRes)
}

/**
 * A sheet to report the section as inappropriate, spam, hateful or misleading; the pick is sent to
 * the server.
 */
fun flagSection(context: ActionContext, args: FlagSectionSheet.Args) {
    val section = args.section
    val actionSheet = ActionSheet.create(context.activity)
    actionSheet.setTitle(StringRes.report_title)
    val reasons = listOf(
        StringRes.report_reason_inappropriate to "inappropriate",
        StringRes.report_reason_spam to "spam",
        StringRes.report_reason_hateful to "hateful",
        StringRes.report_reason_misleading to "misleading",
    )
    for ((label, type) in reasons) {
        actionSheet.addItem(label, onClick = {
            FlipboardManager.instance.flapClient.client.flagSection(section.remoteId, type)
                .subscribeOn(Schedulers.io())
                .subscribe(NoOpObserver())
            UsageEvent.create(UsageEvent.EventAction.report, UsageEvent.EventCategory.section)
                .set(UsageEvent.CommonEventData.section_id, section.remoteId)
                .set(UsageEvent.CommonEventData.type, type)
                .set(UsageEvent.CommonEventData.nav_from, context.navFrom)
                .submit()
        })
    }
    actionSheet.show()
}

/**
 * Unfollows the section.
 */
fun unfollowSection(activity: BaseActivity, section: Section) {
    FlipboardManager.instance.user.unfollowSection(
        section, section.isAuthorSection(), "layout_nav_bar", section.adMetricValues?.unfollow, null, null
    )
}
