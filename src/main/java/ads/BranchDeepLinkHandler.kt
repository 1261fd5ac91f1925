/*
 * Handles Branch deep links. It reports branch_deep_link as its source, and for each link it
 * points FlipboardManager's source and location at the link URL. It then submits an enter usage
 * event with the URL, the section id, and whether the user is new or existing.
 */
package ads

import com.flipboard.branch.BranchLinkHandler
import com.flipboard.data.models.BranchProperties
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent

object BranchDeepLinkHandler : BranchLinkHandler {

    /**
     * Same string that onDeepLink passes to setSource, so both agree on the origin label.
     */
    override fun getSource(): String {
        return "branch_deep_link"
    }

    override fun onDeepLink(branchProperties: BranchProperties) {
        FlipboardManager.instance.setSource("branch_deep_link")
        FlipboardManager.instance.setLocation(branchProperties.url)

        val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
        usageEvent
            .set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.branch_deep_link)
            .set(UsageEvent.CommonEventData.method, if (!UserStatus.isExistingUser()) UsageEvent.MethodEventData.new_user else UsageEvent.MethodEventData.existing_user)
            .set(UsageEvent.CommonEventData.url, branchProperties.url)
            .set(UsageEvent.CommonEventData.section_id, branchProperties.sectionId)
            .submit()
    }
}
