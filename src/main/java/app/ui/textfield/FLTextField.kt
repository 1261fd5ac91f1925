package app.ui.textfield

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import app.ui.R

/**
 * Styled [TextField] laid out in a column with an optional supporting text below it.
 *
 * @param value the input text to be shown in the text field
 * @param onValueChange the callback that is triggered when the input service updates the text. An
 * updated text comes as a parameter of the callback
 * @param modifier the [Modifier] to be applied to the column holding the text field
 * @param label the optional label to be displayed inside the text field container
 * @param placeholder the optional placeholder to be displayed when the text field is in focus and
 * the input text is empty
 * @param singleLine when `true`, this text field becomes a single horizontally scrolling text
 * field instead of wrapping onto multiple lines
 * @param maxLines the maximum height in terms of maximum number of visible lines. should be at
 * least one
 * @param isError indicates if the text field's current value is in error
 * @param supportingText the optional text displayed below the text field while [isError] is `true`
 * @param enabled controls the enabled state of this text field
 * @param colors [TextFieldColors] that will be used to resolve the colors used for this text field
 * in different states. See [FLTextFieldDefaults.getColors].
 * @param keyboardOptions software keyboard options passed to the text field
 * @param keyboardActions keyboard actions passed to the text field
 */
@Composable
public fun FLTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    singleLine: Boolean = true,
    maxLines: Int = 1,
    isError: Boolean = false,
    supportingText: String? = null,
    enabled: Boolean = true,
    colors: TextFieldColors = FLTextFieldDefaults.colorsTertiary,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default
) {
    // The caller's modifier goes on the column, not on the TextField, so size modifiers size the
    // column and the error text together.
    Column(modifier = modifier) {
        // With singleLine true (the default), the Material TextField treats the field as one line
        // whatever maxLines says. maxLines only matters once singleLine is false.
        TextField(
            value = value,
            onValueChange = onValueChange,
            enabled = enabled,
            label = {
                if (label != null) {
                    // The label slot is always a non-null lambda. A null label gives an empty slot
                    // rather than no slot.
                    Text(text = label, style = MaterialTheme.typography.body1)
                }
            },
            placeholder = {
                if (placeholder != null) {
                    // The placeholder slot is also always non-null and stays empty when
                    // placeholder is null.
                    Text(text = placeholder, style = MaterialTheme.typography.body1)
                }
            },
            isError = isError,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            maxLines = maxLines,
            colors = colors
        )

        // A supportingText given while isError is false is not shown.
        if (isError && supportingText != null) {
            // This always uses R.color.error, even when the caller passes custom colors for the
            // field.
            Text(
                text = supportingText,
                modifier = Modifier.padding(start = 8.dp),
                style = MaterialTheme.typography.body1,
                color = colorResource(R.color.error)
            )
        }
    }
}
