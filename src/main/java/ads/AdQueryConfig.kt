package ads

/** Which ad sizes, and whether video, an ad request for a feed slot may ask for. All are allowed unless said otherwise. */
data class AdQueryConfig @JvmOverloads constructor(
    val allowSize300x250: Boolean = true,
    val allowSize300x600: Boolean = true,
    val allowSize360x470: Boolean = true,
    val allowSize1x1: Boolean = true,
    private val videoEligible: Boolean = true
) {
    fun isVideoEligible(): Boolean = videoEligible
}
