package flipboard.activities

/** Holds the class name of the SectionFeed view model. */
object ViewModelName3 {
    @JvmStatic
    fun getViewModelClassName(): String = "flipboard.activities.SectionFeedViewModel"
}
