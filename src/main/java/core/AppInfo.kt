package core

import flipboard.service.FlipboardManager
import java.util.Locale

/**
 * What the app tells the server about itself on every API call: its version, the kind of device and
 * the language.
 */
class AppInfo(private val manager: FlipboardManager) {
    val appVersion: String get() = manager.appVersion
    val deviceType: String get() = manager.deviceType
    val language: String get() = Locale.getDefault().language
}
