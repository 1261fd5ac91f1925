package commentary.ui

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import resources.R

/**
 * The avatar colours and badge of a person of each service: the initials' background and colour,
 * and the service's badge (none for the app's own service).
 */
object AttributionColors {
    private const val SERVICE_MASTODON = "mastodon"

    fun color(serviceId: String?): Color =
        if (serviceId == SERVICE_MASTODON) Color(0xFF563ACC) else Color(0xFF666666)

    fun textColor(serviceId: String?): Color = Color.White

    @DrawableRes
    fun badge(serviceId: String?): Int? =
        if (serviceId == SERVICE_MASTODON) R.drawable.ic_mastodon_toot else null
}

/** The fallback and placeholder pictures of a person's avatar, by service. */
object JImageGroupProvider {
    @DrawableRes
    fun getImageResFromIdentifier(serviceId: String?): Int =
        AttributionColors.badge(serviceId) ?: R.drawable.avatar_placeholder

    @DrawableRes
    fun getProfileAvatarPlaceholderImageResId(serviceId: String?): Int = R.drawable.avatar_placeholder
}
