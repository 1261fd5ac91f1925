/*
 * Collects and checks the web address of the page to flip. SelectUrlScreen keeps the typed text
 * and an error flag in remembered state. The Next button and the keyboard's Done action both run
 * the same submit lambda. That lambda normalises the text through webUrlOf and either hands the
 * result on or raises the error flag; any edit lowers the flag again. webUrlOf is a pure function
 * that trims the text, adds a scheme and checks the URL pattern.
 */
package app.normera.ui

import android.util.Patterns
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import d7.Strings
import designsystem.R as DesignR
import flipboard.app.R

/**
 * Asks for the web address of the page to flip. The address is taken (onWebsiteSelectionComplete)
 * only when it is a web URL; "https://" is put in front of an address typed without its scheme.
 */
@Composable
fun SelectUrlScreen(
    onWebsiteSelectionComplete: (String) -> Unit,
    onBackPressed: () -> Unit,
) {
    var url by remember { mutableStateOf("") }
    var showError by remember { mutableStateOf(false) }
    // submit reads url when it runs, not when it is created. On a null result the callback is not
    // called, the field is marked as an error and the invalid_link text appears below it.
    val submit = {
        val address = webUrlOf(url)
        if (address != null) onWebsiteSelectionComplete(address) else showError = true
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(DesignR.color.screen_background))
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            IconButton(onClick = onBackPressed) {
                Icon(Icons.Filled.ArrowBack, contentDescription = null, tint = colorResource(DesignR.color.primary_content))
            }
            // Next is disabled for blank text, but Done still calls submit. For blank text
            // webUrlOf returns null, so the error shows.
            TextButton(onClick = submit, enabled = url.isNotBlank()) {
                Text(stringResource(R.string.next))
            }
        }
        TextField(
            value = url,
            onValueChange = {
                url = it
                showError = false
            },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            placeholder = { Text(stringResource(Strings.linkHint)) },
            isError = showError,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { submit() }),
        )
        if (showError) {
            Text(
                text = stringResource(R.string.invalid_link),
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                color = colorResource(DesignR.color.text_secondary)
            )
        }
    }
}

/** The address as a web URL, with "https://" added when it has no scheme; null when it is none. */
internal fun webUrlOf(address: String): String? {
    val trimmed = address.trim()
    if (trimmed.isEmpty()) return null
    val withScheme = if (trimmed.contains("://")) trimmed else "https://$trimmed"
    val isWeb = withScheme.startsWith("http://", ignoreCase = true) || withScheme.startsWith("https://", ignoreCase = true)
    // matches() requires the whole string to fit WEB_URL, so text that only begins with a valid
    // URL is rejected. On success the trimmed address, with any added scheme, is returned.
    return withScheme.takeIf { isWeb && Patterns.WEB_URL.matcher(it).matches() }
}
