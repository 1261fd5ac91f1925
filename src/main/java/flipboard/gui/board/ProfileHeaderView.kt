/*
 * Builds a vertical, centred profile header in code, with a round avatar above four lines of text.
 * Both bind paths lead into show, which sends each value through showText so that a null or empty
 * value hides its line, and loads the avatar only when there is an image URL. The follower line is
 * fed separately through followersCount and starts hidden, so it appears only once a non-empty
 * count is assigned. Click listeners attach to the child views themselves, so they may be set
 * before or after binding.
 */
package flipboard.gui.board

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import flipboard.gui.FLMediaView
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageLoader

/**
 * The head of a profile: avatar, name, user name, description and follower count. The avatar
 * and name open the profile; the follower count opens the followers.
 */
class ProfileHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private val avatarView = FLMediaView(context)
    private val nameView = TextView(context).apply {
        setTypeface(typeface, Typeface.BOLD)
        gravity = Gravity.CENTER_HORIZONTAL
    }
    private val userNameView = TextView(context).apply { gravity = Gravity.CENTER_HORIZONTAL }
    private val descriptionView = TextView(context).apply { gravity = Gravity.CENTER_HORIZONTAL }
    private val followersView = TextView(context).apply { gravity = Gravity.CENTER_HORIZONTAL }

    /**
     * The follower count as shown ("12 followers"); null or empty hides it.
     */
    var followersCount: String? = null
        set(value) {
            field = value
            showText(followersView, value)
        }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // 64 dp turned into pixels; at a density of 2.0 the avatar is 128 × 128 px.
        val avatarSize = (64 * resources.displayMetrics.density).toInt()
        addView(avatarView, LayoutParams(avatarSize, avatarSize))
        addView(nameView)
        addView(userNameView)
        addView(descriptionView)
        addView(followersView)
        // Hidden at start because no count has been set yet; only the followersCount setter can
        // show it.
        followersView.visibility = GONE
    }

    fun setOnProfileClickListener(listener: OnClickListener?) {
        avatarView.setOnClickListener(listener)
        nameView.setOnClickListener(listener)
    }

    fun setOnFollowersClickListener(listener: OnClickListener?) {
        followersView.setOnClickListener(listener)
    }

    /**
     * Shows the signed-in user's own profile.
     */
    fun bind(context: Context) {
        // Without a "flipboard" account every value is null, so all text lines and the avatar end
        // up hidden.
        val account = FlipboardManager.instance.user.getAccount("flipboard")
        show(context, account?.name, account?.screenName, account?.description, account?.profileImage)
    }

    /**
     * Shows the profile a section belongs to.
     */
    fun bindSection(section: Section) {
        // The section title stands in for a missing author display name, and the section image for
        // a missing author image URL.
        show(
            context,
            section.meta.authorDisplayName ?: section.title,
            section.meta.authorUsername,
            section.meta.description,
            section.meta.authorImage?.smallestAvailableUrl ?: section.imageUrl
        )
    }

    private fun show(context: Context, name: String?, userName: String?, description: String?, imageUrl: String?) {
        showText(nameView, name)
        // The prefix is added only to a non-null user name, so null still hides the line; an empty
        // user name becomes "@" and is shown.
        showText(userNameView, userName?.let { "@$it" })
        showText(descriptionView, description)
        avatarView.clear()
        // Null and empty URLs both hide the avatar instead of showing an empty circle.
        if (imageUrl.isNullOrEmpty()) {
            avatarView.visibility = GONE
        } else {
            avatarView.visibility = VISIBLE
            ImageLoader.createBuilder(context).withFallbackUrl(imageUrl).circleCrop().into(avatarView)
        }
    }

    private fun showText(view: TextView, text: String?) {
        view.text = text
        // The text is assigned even when the view is hidden, so the view always holds the latest
        // value.
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
