package ads

import flipboard.service.FlipboardManager
import lf.a_2
import mf.b_2

class AdditionalInfoAttachmentProvider : a_2() {
    public override fun c(report: of.a_2): Iterable<b_2> {
        val flipboardManager = FlipboardManager.getInstance()
        val appVersion = flipboardManager.flapClient.appVersion
        val systemInfo = flipboardManager.deviceStats
        val displayInfo = flipboardManager.screenDescription
        val crashInfo = flipboardManager.crashInfo
        val userInfo = flipboardManager.user.describe()
        // The result is a single text attachment named additional_info.txt, holding the app
        // version, device, screen, crash and user descriptions, each taken from FlipboardManager
        // at report time.
        return listOf(
            b_2.p(
                "Additional Info: \n\nappVersion: $appVersion\nsystemInfo: $systemInfo\ndisplayInfo: $displayInfo\n\ncrashInfo: $crashInfo\n\nuserInfo: $userInfo",
                "additional_info.txt"
            )
        )
    }
}
