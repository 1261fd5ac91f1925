package flipboard.activities

/** The app component's key of [RecommendedFollowViewModel]. */
object RecommendedFollowViewModelKey {
    @JvmStatic
    fun provide(): String = ViewModelKeyProvider2.getViewModelKey()
}
