package compose

/** The key the view-model factory knows the create-flip view model by. */
object CreateFlipViewModelKey {
    @JvmStatic
    fun provide(): String = "com.flipboard.flip_compose.viewmodel.CreateFlipViewModel"
}
