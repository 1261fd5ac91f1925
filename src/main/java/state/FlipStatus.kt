package state

/**
 * What the flip being composed holds besides its caption: nothing yet (Initial), an image being
 * uploaded or a link being fetched, their failures, or the content itself. Every status with content
 * or a failure is Clearable: clearing it returns to Initial, and only then can another source be
 * picked.
 */
sealed class FlipStatus {
    /** A status the user can clear. */
    sealed class Clearable : FlipStatus()

    object Initial : FlipStatus()

    object Uploading : FlipStatus()

    object Fetching : FlipStatus()

    object UploadingError : Clearable()

    data class FetchingError(val errorMessage: String) : Clearable()

    data class UploadedImage(val imageUrl: String) : Clearable()

    /** A web page picked by its URL, with what was read of it. timestamp 0 means none is known. */
    data class SelectedWebsite(
        val imageUrl: String?,
        val iconUrl: String?,
        val domain: String?,
        val siteName: String?,
        val timestamp: Long,
        val title: String?,
        val url: String,
    ) : Clearable()

    /** An article item of the app being flipped. */
    data class ExistingArticle(
        val imageUrl: String?,
        val iconUrl: String?,
        val sourceName: String?,
        val timestamp: Long,
        val title: String?,
        val domain: String?,
    ) : Clearable()

    /** A status item of the app being flipped, with or without its image. */
    data class ExistingStatus(
        val hasImage: Boolean,
        val imageUrl: String?,
        val title: String?,
        val iconUrl: String?,
        val sourceName: String?,
        val timestamp: Long,
        val domain: String?,
    ) : Clearable()
}
