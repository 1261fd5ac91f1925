package util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.flow.Flow

/**
 * The flow, collected only while the composition's lifecycle is at least started, so a screen in
 * the background stops collecting.
 */
@Composable
fun <T> rememberFlowWithLifecycle(
    flow: Flow<T>,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
): Flow<T> {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    return remember(flow, lifecycle) { flow.flowWithLifecycle(lifecycle, minActiveState) }
}

/** The text cut to at most maxLength characters, the last of them an ellipsis when it was cut. */
fun ellipsize(text: String, maxLength: Int): String =
    if (text.length <= maxLength) text else text.take((maxLength - 1).coerceAtLeast(0)) + "\u2026"
