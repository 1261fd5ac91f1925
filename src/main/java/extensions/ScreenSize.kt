package extensions

import android.app.Activity
import android.graphics.Rect

/**
 * The height the activity's window can show content in (the screen without the status and
 * navigation bars). Before the window is laid out, the screen's height is used.
 */
fun getUsableScreenHeight(activity: Activity): Int {
    val frame = Rect()
    activity.window.decorView.getWindowVisibleDisplayFrame(frame)
    return frame.height().takeIf { it > 0 } ?: activity.resources.displayMetrics.heightPixels
}
