/*
 * Asks the Flap service whether a Mastodon host can be used and turns the network outcome into a
 * VerifyResult. A successful network response still counts as a failure unless its converted
 * result reports success. Any other response is split by current connectivity into a network
 * failure or an unsupported host. Errors carry a VerifyException subtype rather than an arbitrary
 * exception.
 */
package mastodon

import converter.toFlapResult

import network.NetworkResult

import flipboard.service.FlipboardManager

import services.ServiceType

import api.FlapService

class MastodonRepository(
    private val flipboardManager: FlipboardManager,
    private val flapService: FlapService
) {

    /**
     * Looks up the current user's account under the flipboard service name again on every access.
     */
    val serviceName get() = flipboardManager.user.getAccount(ServiceType.flipboard.name)

    suspend fun verifyMastodonHost(
        host: String
    ): VerifyResult<Boolean> {
        val flapResult = flapService.verify(host)
        return when (flapResult) {
            is NetworkResult.Success -> {
                val result = flapResult.toFlapResult()
                // A null conversion and a reported failure are handled alike, both becoming a
                // network failure.
                if (result == null || !result.success) {
                    val errorException = VerifyException.NetworkFailureException()
                    VerifyResult.Error(errorException)
                } else {
                    VerifyResult.Success(true)
                }
            }
            else -> {
                // Any non-success result is classified by connectivity: offline gives
                // NetworkFailureException, online gives UnsupportedHostException.
                if (!flipboardManager.networkManager.isConnected()) {
                    val errorException = VerifyException.NetworkFailureException()
                    VerifyResult.Error(errorException)
                } else {
                    val errorException = VerifyException.UnsupportedHostException()
                    VerifyResult.Error(errorException)
                }
            }
        }
    }

    interface VerifyResult<out T> {
        data class Success<T>(val data: T) : VerifyResult<T>
        data class Error<T>(val exception: VerifyException, val data: T? = null) : VerifyResult<T>
    }

    /**
     * Sealed, so a when over the three subtypes can be exhaustive without an else branch.
     */
    sealed class VerifyException : Exception() {
        class UnsupportedHostException : VerifyException()
        class NetworkFailureException : VerifyException()
        class NoAccountException : VerifyException()
    }
}
