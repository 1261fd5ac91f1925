/*
 * Holds fixed composable lambdas that render text from string resources: a heading and a centered
 * empty-state message for lazy list items, a slot that draws nothing, and single-label lambdas for
 * buttons, all styled with the app's TextStyles.
 */
package commentary.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import commentary.R

import app.ui.typography.TextStyles

internal object `ComposableSingletons$CommentaryComposeBottomSheetKt` {
    /**
     * The LazyItemScope receiver lets this be passed as a lazy list item; the 32dp top padding
     * spaces the heading from whatever precedes it.
     */
    val lambda1: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.header_title),
            modifier = Modifier.padding(top = 32.dp),
            style = TextStyles.Heading.style
        )
    }

    // Intentionally renders nothing.
    val lambda2: @Composable () -> Unit = {}

    /**
     * The Box fills the row width so that align(Center) can center the message horizontally, and
     * the padding is applied before the alignment.
     */
    val lambda3: @Composable LazyItemScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = stringResource(R.string.empty_message),
                modifier = Modifier.padding(top = 32.dp).align(Alignment.Center),
                style = TextStyles.Body.style
            )
        }
    }

    /**
     * lambda4, lambda7 and lambda9 render the same dismiss label, but each is a separate instance.
     */
    val lambda4: @Composable () -> Unit = {
        Text(text = stringResource(R.string.dialog_dismiss))
    }

    val lambda5: @Composable () -> Unit = {
        Text(text = stringResource(R.string.dialog_confirm))
    }

    val lambda6: @Composable () -> Unit = {
        Text(text = stringResource(R.string.dialog_action))
    }

    val lambda7: @Composable () -> Unit = {
        Text(text = stringResource(R.string.dialog_dismiss))
    }

    val lambda8: @Composable () -> Unit = {
        Text(text = stringResource(R.string.dialog_positive))
    }

    val lambda9: @Composable () -> Unit = {
        Text(text = stringResource(R.string.dialog_dismiss))
    }

    val lambda10: @Composable () -> Unit = {
        Text(text = stringResource(R.string.dialog_accept))
    }
}
