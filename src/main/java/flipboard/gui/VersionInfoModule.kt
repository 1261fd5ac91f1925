package flipboard.gui

import flipboard.service.FlipboardManager

/**
 * Provides the app's version as it is shown to the user.
 */
object VersionInfoModule {
    @JvmStatic
    fun provideTitle(): String = FlipboardManager.instance.versionName
}
