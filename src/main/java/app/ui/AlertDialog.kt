package app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

/**
 * A message dialog with a title (after the icon, when given), a text and one confirm button; a tap
 * outside or back calls onDismiss.
 */
@Composable
fun AlertDialog(
    onDismiss: () -> Unit,
    title: String,
    onConfirmation: () -> Unit,
    text: @Composable () -> Unit,
    confirmText: String,
    icon: (@Composable () -> Unit)? = null,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirmation) { Text(confirmText) } },
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (icon != null) {
                    icon()
                    Spacer(modifier = androidx.compose.ui.Modifier.width(8.dp))
                }
                Text(title)
            }
        },
        text = text,
    )
}
