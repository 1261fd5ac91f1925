package dialogs

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable

/**
 * A dialog asking to confirm an action: the confirm button calls onConfirm; the dismiss button, a
 * tap outside and back call onDismissRequest.
 */
@Composable
fun ConfirmationDialog(
    onConfirm: () -> Unit,
    confirmText: String,
    onDismissRequest: () -> Unit,
    dismissText: String,
    title: (@Composable () -> Unit)? = null,
    text: (@Composable () -> Unit)? = null,
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmText) } },
        dismissButton = { TextButton(onClick = onDismissRequest) { Text(dismissText) } },
        title = title,
        text = text,
    )
}
