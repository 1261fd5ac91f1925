package flipboard.gui.section

/**
 * Service an item comes from, which decides the like and share buttons of the core actions bar.
 */
enum class ServiceType {
    FLIPBOARD,
    /**
     * Picks the Mastodon like icons and a boost button in place of share.
     */
    MASTODON
}
