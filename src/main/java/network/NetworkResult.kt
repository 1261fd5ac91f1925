package network

/** The outcome of an API call: the body of a successful answer, or why there is none. */
sealed class NetworkResult<out T> {
    data class Success<out T>(val value: T) : NetworkResult<T>()

    /** The server answered with an error status. */
    data class HttpError(val code: Int, val message: String?) : NetworkResult<Nothing>()

    /** The server could not be reached. */
    data class Failure(val exception: Throwable) : NetworkResult<Nothing>()
}
