package flipboard.activities

/** The key the view-model factory knows [LaunchViewModel] by. */
object LaunchViewModelKey {
    @JvmStatic
    fun provide(): String = "flipboard.activities.LaunchViewModel"
}
