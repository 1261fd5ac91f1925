package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import res.R

/**
 * The small badge telling how an item reached the feed: added to a magazine, liked, posted on
 * Mastodon or tweeted.
 */
class AttributionBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    enum class AttributionType(val iconId: Int) {
        ADD(R.drawable.ic_add_magazine),
        LIKE(R.drawable.ic_liked),
        TOOT(R.drawable.ic_mastodon_toot),
        TWEET(R.drawable.attribution_badge_tweet)
    }

    fun setAttribution(type: AttributionType) {
        setImageResource(type.iconId)
    }
}
