/*
 * Draws the Mastodon connect dialog from the view model's UI state: a title, one of three steps
 * chosen by state.currentScreen, and a cancel button under every step. The buttons move between
 * steps through viewModel.showScreen, while sign-in, sign-up, the about page and closing are left
 * to the caller's callbacks. On the instance step the typed host goes to viewModel.verifyHost, and
 * only the host that call hands back reaches onLogin. The state's isLoading and error fields drive
 * the progress spinner and the error line.
 */
package app.mastodon.connect

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.flipboard.external.mastodon.MastodonConnectViewModel
import flipboard.app.R

/**
 * The Mastodon connect flow: the app account the Mastodon account joins (or a sign-in first), the
 * sign-up information, and the instance the user enters, which the server verifies before
 * [onLogin] starts the service login on it.
 */
@Composable
fun MastodonConnectScreen(
    viewModel: MastodonConnectViewModel,
    onLogin: (String) -> Unit,
    onSignUp: () -> Unit,
    onAbout: () -> Unit,
    onSignIn: () -> Unit,
    onClose: () -> Unit,
) {
    // collectAsState recomposes the screen whenever the view model emits a new state.
    val state by viewModel.uiState.collectAsState()
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(stringResource(R.string.mastodon_connect_title), style = MaterialTheme.typography.h6)
        when (state.currentScreen) {
            ConnectScreen.ACCOUNT_CONFIRMATION -> {
                val userName = state.userName
                // With no user name this step offers only sign-in; once a user name is present it
                // names the account and offers both ways forward.
                if (userName == null) {
                    Text(stringResource(R.string.mastodon_connect_sign_in_first))
                    Button(onClick = onSignIn, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.sign_in)) }
                } else {
                    Text(stringResource(R.string.mastodon_connect_signed_in_as, userName))
                    Button(onClick = { viewModel.showScreen(ConnectScreen.ENTER_INSTANCE) }, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.mastodon_connect_have_account))
                    }
                    TextButton(onClick = { viewModel.showScreen(ConnectScreen.SIGN_UP_INFORMATION) }, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.mastodon_connect_no_account))
                    }
                }
            }
            ConnectScreen.SIGN_UP_INFORMATION -> {
                Text(stringResource(R.string.mastodon_connect_sign_up_text))
                Button(onClick = onSignUp, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.mastodon_connect_sign_up)) }
                TextButton(onClick = onAbout, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.mastodon_connect_learn_more)) }
                TextButton(onClick = { viewModel.showScreen(ConnectScreen.ENTER_INSTANCE) }, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.mastodon_connect_have_account))
                }
            }
            ConnectScreen.ENTER_INSTANCE -> {
                // rememberSaveable keeps the typed host across configuration changes, but the
                // state is forgotten once this branch leaves the composition, so coming back to
                // this step starts with an empty field.
                var host by rememberSaveable { mutableStateOf("") }
                // Both the keyboard's Go action and the Next button run this lambda, so they
                // verify the same text the field shows.
                val verify = { viewModel.verifyHost(host) { verifiedHost -> onLogin(verifiedHost) } }
                Text(stringResource(R.string.mastodon_connect_enter_instance))
                // Typing clears any earlier error, so the red outline and message disappear as
                // soon as the host is edited. The field is locked while a check runs.
                OutlinedTextField(
                    value = host,
                    onValueChange = {
                        host = it
                        viewModel.clearError()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    enabled = !state.isLoading,
                    isError = state.error != UsageTracker.NONE,
                    placeholder = { Text(stringResource(R.string.mastodon_connect_instance_hint)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Go),
                    keyboardActions = KeyboardActions(onGo = { verify() }),
                )
                errorText(state.error)?.let { Text(stringResource(it), color = MaterialTheme.colors.error) }
                // The spinner replaces the Next button while a check is running, so Next cannot be
                // tapped again until the check ends.
                if (state.isLoading) {
                    CircularProgressIndicator()
                } else {
                    Button(onClick = verify, enabled = host.isNotBlank(), modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.next)) }
                }
            }
        }
        TextButton(onClick = onClose, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.cancel)) }
    }
}

/**
 * Maps each error state to its message, and NONE gives no message. The when has no else branch, so
 * a new UsageTracker value needs its own case here before this compiles.
 */
private fun errorText(error: UsageTracker): Int? = when (error) {
    UsageTracker.NONE -> null
    UsageTracker.UNSUPPORTED_HOST -> R.string.mastodon_connect_unsupported_host
    UsageTracker.NETWORK_FAILURE -> R.string.mastodon_connect_network_failure
    UsageTracker.NO_ACCOUNT -> R.string.mastodon_connect_no_account_found
}
