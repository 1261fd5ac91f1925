package flipboard.gui.section

import ads.ActionSheet
import flipboard.activities.BaseActivity
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * The mute and show-less choices of an item, offered from an item's menu.
 */
object ItemOptions {

    /**
     * The header of the mute sheet: why the item is in the section, or null when there is no
     * reason to show.
     */
    fun muteOptionsTitle(activity: BaseActivity, item: FeedItem, section: Section, navFrom: String): CharSequence? {
        return SectionActions.buildReasonText(activity, item, section, navFrom)
    }

    /**
     * A sheet offering to mute the item's domain or its author; a choice applies at once.
     */
    fun showMuteOptions(activity: BaseActivity, item: FeedItem, section: Section, title: CharSequence?, navFrom: String) {
        val actionSheet = ActionSheet.create(activity)
        title?.let { actionSheet.setHeaderText(it) }
        SectionActions.addMuteOptions(activity, actionSheet, item, true) { isMuteDomain, isMuteAuthor ->
            if (isMuteDomain) {
                SectionActions.logShowLess(item, section, true, "mute_domain", null, navFrom)
                FlipboardManager.instance.user.muteDomain(item.sourceDomain)
            }
            if (isMuteAuthor) {
                SectionActions.muteAuthor(item, section, navFrom)
            }
        }
        actionSheet.show()
    }

    /**
     * The show-less sheet of the item.
     */
    fun showDismissOptions(activity: BaseActivity, item: FeedItem, section: Section, navFrom: String) {
        SectionActions.showLessSheet(activity, item, section, muteOptionsTitle(activity, item, section, navFrom), navFrom)
    }
}
