package avatar

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * A person's or a source's picture: the image at imageUrl, or the initials of name on color when
 * there is none. circular picks a circle over a rounded square; borderColor draws a ring of
 * borderWidth; badge puts a small icon, ringed with badgeTrim, at the bottom end. While the image
 * loads placeholderResId shows, and errorImageResId when it fails.
 */
@Composable
fun Avatar(
    size: Dp,
    name: String,
    imageUrl: String?,
    modifier: Modifier = Modifier,
    color: Color = Color.Gray,
    textColor: Color = Color.White,
    borderColor: Color? = null,
    borderWidth: Dp = 1.dp,
    @DrawableRes errorImageResId: Int? = null,
    @DrawableRes placeholderResId: Int? = null,
    @DrawableRes badge: Int? = null,
    badgeTrim: Color = Color.White,
    badgeSize: Dp = 1.dp,
    circular: Boolean = true,
    onClick: (() -> Unit)? = null,
) {
    val shape = if (circular) CircleShape else RoundedCornerShape(size / 6)
    Box(modifier = modifier.size(size)) {
        var picture = Modifier
            .fillMaxSize()
            .clip(shape)
            .background(color, shape)
        if (borderColor != null) picture = picture.border(borderWidth, borderColor, shape)
        if (onClick != null) picture = picture.clickable(onClick = onClick)
        Box(modifier = picture, contentAlignment = Alignment.Center) {
            if (imageUrl.isNullOrEmpty()) {
                Text(
                    text = initials(name),
                    color = textColor,
                    fontSize = (size.value * 0.4f).sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            } else {
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current).data(imageUrl).crossfade(true).build(),
                    contentDescription = name,
                    modifier = Modifier.fillMaxSize(),
                    placeholder = placeholderResId?.let { painterResource(it) },
                    error = errorImageResId?.let { painterResource(it) },
                    contentScale = ContentScale.Crop,
                )
            }
        }
        if (badge != null) {
            // The badge takes a third of the avatar, ringed so it stands out from the picture
            Image(
                painter = painterResource(badge),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(size / 3)
                    .clip(CircleShape)
                    .background(badgeTrim, CircleShape)
                    .padding(badgeSize),
            )
        }
    }
}

/** Up to two initials, of the first and the last word: "Ann Lee Smith" gives "AS". */
fun initials(name: String): String {
    val words = name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
    return when {
        words.isEmpty() -> ""
        words.size == 1 -> words[0].take(1).uppercase()
        else -> (words.first().take(1) + words.last().take(1)).uppercase()
    }
}
