package commentary.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import app.ui.typography.CommentaryTypographyTokens
import resources.R

/** The count line above the comments, likes or flips of an item, such as "3 comments". */
@Composable
fun CommentaryCountText(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        color = colorResource(R.color.commentary_secondary_text),
        style = CommentaryTypographyTokens.Regular.SecondaryBody,
    )
}
