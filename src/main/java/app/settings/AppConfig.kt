package app.settings

import flipboard.service.GlobalPrefs

/** The app's own settings of its caches, from the global prefs. */
object AppConfig {
    val settings: Settings
        get() = Settings(GlobalPrefs.getGlobalSharedPrefs().getInt(KEY_IMAGE_CACHE_SIZE, DEFAULT_IMAGE_CACHE_SIZE_MEGABYTES))

    /** [sizeMegabytes]: the image download cache's size. */
    class Settings(val sizeMegabytes: Int)

    private const val KEY_IMAGE_CACHE_SIZE = "pref_key_image_cache_size_megabytes"
    private const val DEFAULT_IMAGE_CACHE_SIZE_MEGABYTES = 32
}
