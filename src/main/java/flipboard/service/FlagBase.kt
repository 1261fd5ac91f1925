package flipboard.service

/**
 * Sealed base carrying a single boolean flag.
 */
sealed class FlagBase(private val enabled: Boolean)
