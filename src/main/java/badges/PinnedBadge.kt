/*
 * Builds the pinned label as one Compose row of a pin icon, a 4dp gap and the localized pinned
 * text, centred vertically over a translucent black box.
 */
package badges

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import res.R

/**
 * The mark of an item pinned to the top of its magazine: a pin and the word for it, white on a
 * dark rounded box.
 */
@Composable
fun PinnedBadge(modifier: Modifier = Modifier) {
    // The caller's modifier comes before the background and padding, so any size it sets includes
    // the 8dp by 4dp padding.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(4.dp))
            .padding(horizontal = 8.dp, vertical = 4.dp)
    ) {
        // The null content description leaves the icon out of accessibility; the text beside it is
        // what gets read.
        Icon(painterResource(R.drawable.ic_pin), contentDescription = null, tint = Color.White, modifier = Modifier.size(14.dp))
        Spacer(Modifier.width(4.dp))
        // Text uses sp and follows the user's font scale, while the 14dp icon does not.
        Text(stringResource(R.string.pinned), color = Color.White, fontSize = 12.sp)
    }
}
