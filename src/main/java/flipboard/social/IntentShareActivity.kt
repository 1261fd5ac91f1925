/*
 * Reads a URL and a title from its intent's extras, wraps them in a plain-text send intent and
 * opens the system chooser with it, then finishes at once. The companion's createIntent fills
 * those extras from a collection item and adds section and navigation extras as well.
 */
package flipboard.social

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.flipboard.data.models.CollectionItem
import flipboard.model.FeedItem
import flipboard.service.Section

/** Shares an article to another app, through the system's share sheet, then closes. */
class IntentShareActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(EXTRA_URL)
        // With no URL nothing is shared, but the activity still finishes below.
        if (url != null) {
            val title = intent.getStringExtra(EXTRA_TITLE)
            // The text is "title\nurl", or the URL alone when the title is null or blank: title
            // "News" and url "u" give "News\nu".
            val send = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, if (title.isNullOrBlank()) url else "$title\n$url")
            startActivity(Intent.createChooser(send, title))
        }
        // Runs on both paths, so the activity closes after handing off to the chooser.
        finish()
    }

    companion object {
        private const val EXTRA_URL = "extra_share_url"
        private const val EXTRA_TITLE = "extra_share_title"

        /**
         * The URL comes from item.url, falling back to the feed item's sourceURL when that is
         * null.
         */
        @JvmStatic
        fun createIntent(context: Context, section: Section, item: CollectionItem<FeedItem>, navFrom: String?): Intent =
            Intent(context, IntentShareActivity::class.java)
                .putExtra(EXTRA_URL, item.url ?: item.feedItem.sourceURL)
                .putExtra(EXTRA_TITLE, item.title)
                .putExtra("extra_section_id", section.remoteId)
                .putExtra("flipboard.extra.navigating.from", navFrom)
    }
}
