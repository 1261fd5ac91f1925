package compose

/** The key the view-model factory knows the magazine picker view model by. */
object MagazinePickerViewModelKey {
    @JvmStatic
    fun provide(): String = "com.flipboard.flip_compose.viewmodel.MagazinePickerViewModel"
}
