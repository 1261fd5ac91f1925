package flipboard.gui

/**
 * The key the view-model factory knows [MagazineInfoViewModel] by.
 */
object MagazineInfoViewModelKey {
    @JvmStatic
    fun provide(): String = "flipboard.gui.MagazineInfoViewModel"
}
