package flipboard.io

import flipboard.service.FlipboardManager

/** The sections the user keeps as favorites: the sections they follow. */
object FavoritesManager {

    /** How many favorites the user has. */
    @JvmStatic
    fun count(): Int = FlipboardManager.instance.user.sections.size
}
