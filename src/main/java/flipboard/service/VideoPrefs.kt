package flipboard.service

/** The user's video settings. */
object VideoPrefs {

    /** Videos start by themselves (the autoplay setting is "enabled"). */
    @JvmStatic
    fun isAutoplayEnabled(): Boolean = FlipboardManager.instance.networkManager.getAutoplaySetting() == "enabled"
}
