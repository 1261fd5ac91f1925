package flipboard.activities

/** Holds the class name of the RecommendedFollow view model. */
object ViewModelName2 {
    @JvmStatic
    fun getViewModelClassName(): String = "flipboard.activities.RecommendedFollowViewModel"
}
