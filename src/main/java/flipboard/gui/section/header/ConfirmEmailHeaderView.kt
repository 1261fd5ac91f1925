package flipboard.gui.section.header

import android.content.Context
import android.util.AttributeSet
import io.reactivex.rxjava3.disposables.Disposable
import res.R
import rx.Subject

/**
 * A header asking the user to confirm their email address. Once [dismiss] is called (the user
 * followed the confirmation link) every such header hides and none shows again while the app
 * runs.
 */
class ConfirmEmailHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : androidx.appcompat.widget.AppCompatTextView(context, attrs) {

    private var dismissals: Disposable? = null

    init {
        setText(R.string.confirm_email_header_title)
        visibility = if (dismissed) GONE else VISIBLE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        visibility = if (dismissed) GONE else VISIBLE
        dismissals = dismissEvents.events().subscribe { post { visibility = GONE } }
    }

    override fun onDetachedFromWindow() {
        dismissals?.dispose()
        dismissals = null
        super.onDetachedFromWindow()
    }

    companion object {
        @Volatile
        private var dismissed = false
        private val dismissEvents = Subject<Unit>()

        @JvmStatic
        fun dismiss() {
            dismissed = true
            dismissEvents.emit(Unit)
        }
    }
}
