package flipboard.gui

import android.view.View

/**
 * A page of the home carousel: told when the user enters it and when it is let go.
 */
interface BoardLifecycle {
    /** The page's view. */
    val view: View

    fun onEnter(section: String?, navFrom: String?)

    fun onRelease()
}
