package ui

/** A page of the flipping view, which the page scrubber moves between and tells when it comes into view or leaves it. */
interface ScrubbablePage {
    /** The page came into view ([isVisible]) or left it; returns whether it is now shown. */
    fun onPageVisibilityChanged(isVisible: Boolean): Boolean = isVisible
}
