package flipboard.gui.board

/**
 * Injection entry of the home carousel screen, part of the activity component.
 */
interface BoardHooks {
    fun injectHomeCarousel(activity: HomeCarouselActivity)
}
