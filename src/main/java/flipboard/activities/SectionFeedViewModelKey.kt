package flipboard.activities

/** The app component's key of [SectionFeedViewModel]. */
object SectionFeedViewModelKey {
    @JvmStatic
    fun provide(): String = ViewModelKeyProvider3.getViewModelKey()
}
