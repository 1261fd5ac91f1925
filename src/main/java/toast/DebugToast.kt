package toast

import android.widget.Toast
import flipboard.service.FlipboardManager

/** Short notes shown to developers in a toast (callers show them in debug builds only). */
object DebugToast {

    @JvmStatic
    fun show(text: String) {
        val manager = FlipboardManager.instance
        manager.postOnMainThread {
            Toast.makeText(manager.context, text, Toast.LENGTH_SHORT).show()
        }
    }
}
