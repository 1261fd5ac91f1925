package config

import flipboard.service.FlipboardManager

/** Facts about the build the app runs as. */
object BuildConfig {
    /** Internal builds are the debuggable ones; they offer tools that store builds hide. */
    @JvmStatic
    fun isInternalBuild(): Boolean = FlipboardManager.instance.isDebugBuild()
}
