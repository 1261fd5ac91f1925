/*
 * Builds a scrollable list of a user's followers for a bottom sheet and fills it from the server.
 * The constructor lays out a fixed header row with the user name, a progress spinner and an empty
 * container for rows. view() starts the request and returns that same root, and the result or an
 * error is appended to the container on the main thread. The subscription is bound to root with
 * AutoDisposer. Each call to view() with an id starts a new request that appends to the same rows.
 */
package followers

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import flipboard.gui.section.SectionLauncher
import flipboard.model.FeedSectionLink
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import rx.AutoDisposer
import rx.NoOpObserver
import kotlin.math.roundToInt

/**
 * The followers of the user [uid] (named [userName]), as a list for a bottom sheet. The list is
 * fetched from the server when the view is shown; tapping a follower opens their profile.
 */
class FollowersView(private val context: Context, private val uid: String?, private val userName: String?) {

    /**
     * Follower rows, and the failure message, are added here below the header and spinner.
     */
    private val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val progress = ProgressBar(context)

    private val root: View = ScrollView(context).apply {
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(row(userName ?: "", 18f))
            addView(progress, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER_HORIZONTAL })
            addView(rows)
        })
    }

    /** The view, loading the followers once it is attached. */
    fun view(): View {
        // Without an id no request is made: the spinner is hidden and only the header shows.
        val userId = uid
        if (userId == null) {
            progress.visibility = View.GONE
            return root
        }
        // Fetched on the io scheduler, then delivered on the main thread because the callbacks
        // change views.
        FlipboardManager.instance.flapClient.api.getFollowers(userId, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(AutoDisposer.bindTo(root))
            .subscribe(object : NoOpObserver<flipboard.model.UserListResult>() {
                override fun onResult(value: flipboard.model.UserListResult) {
                    progress.visibility = View.GONE
                    // A null items list adds no rows, leaving only the header once the spinner is
                    // hidden.
                    value.items.orEmpty().forEach { addFollower(it) }
                }

                override fun onError(e: Throwable) {
                    progress.visibility = View.GONE
                    rows.addView(row(context.getString(res.StringRes.load_failed_message), 16f))
                }
            })
        return root
    }

    private fun addFollower(link: FeedSectionLink) {
        // The title is preferred, then the author's display name; a link with neither is skipped
        // and gets no row.
        val name = link.title ?: link.authorDisplayName ?: return
        rows.addView(row(name, 16f).apply {
            setOnClickListener { SectionLauncher.createFromFeedLink(link).open(context, "followers") }
        })
    }

    private fun row(text: String, sizeSp: Float) = TextView(context).apply {
        this.text = text
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        // 16dp in pixels: at density 2.0 that is 32px on the sides and 16px on top and bottom.
        val padding = (16 * context.resources.displayMetrics.density).roundToInt()
        setPadding(padding, padding / 2, padding, padding / 2)
    }
}
