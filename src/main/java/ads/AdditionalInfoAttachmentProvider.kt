/*
 * Supplies each App Center crash report with one extra text attachment, additional_info.txt, built
 * from the app version, device stats, screen description, crash info and user description, all
 * read from the FlipboardManager singleton when the attachment is requested.
 */
package ads

import flipboard.service.FlipboardManager
import com.microsoft.appcenter.crashes.AbstractCrashesListener
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog
import com.microsoft.appcenter.crashes.model.ErrorReport

class AdditionalInfoAttachmentProvider : AbstractCrashesListener() {
    public override fun getErrorAttachments(report: ErrorReport): Iterable<ErrorAttachmentLog> {
        val flipboardManager = FlipboardManager.getInstance()
        val appVersion = flipboardManager.flapClient.appVersion
        val systemInfo = flipboardManager.deviceStats
        val displayInfo = flipboardManager.screenDescription
        val crashInfo = flipboardManager.crashInfo
        val userInfo = flipboardManager.user.describe()
        // Blank lines separate the version and device block, the crash info and the user info, so
        // each section reads apart in the attachment.
        return listOf(
            ErrorAttachmentLog.attachmentWithText(
                "Additional Info: \n\nappVersion: $appVersion\nsystemInfo: $systemInfo\ndisplayInfo: $displayInfo\n\ncrashInfo: $crashInfo\n\nuserInfo: $userInfo",
                "additional_info.txt"
            )
        )
    }
}
