package flipboard.activities

/** The app component's key of [FirstLaunchCoverViewModel]. */
object FirstLaunchCoverViewModelKey {
    @JvmStatic
    fun provide(): String = ViewModelKeyProvider1.getViewModelKey()
}
