package flipboard.gui.board

/** The app component's key of the home carousel's view model: its binary class name. */
object HomeViewModelKey {
    @JvmStatic
    fun provide(): String = "flipboard.gui.board.HomeCarouselActivity\$HomeViewModel"
}
