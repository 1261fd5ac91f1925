package flipboard.gui

/**
 * The text views of the app that a page fills without knowing which kind of text view it holds.
 */
interface FLTextIntf {
    fun setText(text: CharSequence?)

    fun setTextColor(color: Int)

    fun setVisibility(visibility: Int)
}
