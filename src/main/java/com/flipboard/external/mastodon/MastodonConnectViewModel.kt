package com.flipboard.external.mastodon

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.mastodon.connect.ConnectScreen
import app.mastodon.connect.MastodonConnectUiState
import app.mastodon.connect.UsageTracker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import mastodon.MastodonRepository

/**
 * The steps of connecting a Mastodon account: confirming the app account it is connected to,
 * reading about Mastodon, and entering the instance, which the server verifies before the service
 * login starts.
 */
class MastodonConnectViewModel(private val repository: MastodonRepository) : ViewModel() {

    private val state = MutableStateFlow(
        MastodonConnectUiState(
            currentScreen = ConnectScreen.ACCOUNT_CONFIRMATION,
            userName = repository.serviceName?.name,
        )
    )
    val uiState: StateFlow<MastodonConnectUiState> = state.asStateFlow()

    fun showScreen(screen: ConnectScreen) {
        state.update { it.copy(currentScreen = screen, error = UsageTracker.NONE) }
    }

    fun clearError() {
        state.update { it.copy(error = UsageTracker.NONE) }
    }

    /**
     * Has the server verify the instance host; a verified host goes to onVerified (which starts the
     * service login), otherwise the state tells why it cannot be used. A blank host is not sent.
     */
    fun verifyHost(host: String, onVerified: (String) -> Unit) {
        val trimmed = host.trim().removePrefix("https://").removePrefix("http://").trimEnd('/')
        if (trimmed.isEmpty() || state.value.isLoading) return
        state.update { it.copy(isLoading = true, error = UsageTracker.NONE) }
        viewModelScope.launch {
            val result = repository.verifyMastodonHost(trimmed)
            val error = when (result) {
                is MastodonRepository.VerifyResult.Success -> UsageTracker.NONE
                is MastodonRepository.VerifyResult.Error -> when (result.exception) {
                    is MastodonRepository.VerifyException.UnsupportedHostException -> UsageTracker.UNSUPPORTED_HOST
                    is MastodonRepository.VerifyException.NoAccountException -> UsageTracker.NO_ACCOUNT
                    is MastodonRepository.VerifyException.NetworkFailureException -> UsageTracker.NETWORK_FAILURE
                }
                else -> UsageTracker.NETWORK_FAILURE
            }
            state.update { it.copy(isLoading = false, error = error) }
            if (error == UsageTracker.NONE) onVerified(trimmed)
        }
    }
}
