package flipboard.activities

/** Holds the class name of the FirstLaunchCover view model. */
object ViewModelName1 {
    @JvmStatic
    fun getViewModelClassName(): String = "flipboard.activities.FirstLaunchCoverViewModel"
}
