package app.createmagazine

/** The key the view-model factory knows the create-magazine view model by. */
object CreateMagazineViewModelKey {
    @JvmStatic
    fun provide(): String = "flipboard.createMagazine.CreateMagazineViewModel"
}
