package api

import network.NetworkResult
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import java.io.IOException

/** The API calls of the Mastodon connection, with their answers as [NetworkResult]s. */
class Service(private val endpoints: Endpoints) {

    /** Asks the server whether it can connect accounts of the Mastodon instance [host]. */
    suspend fun verify(host: String): NetworkResult<String> = call { endpoints.verify(host) }

    private suspend fun call(request: suspend () -> Response<ResponseBody>): NetworkResult<String> =
        try {
            val response = request()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                NetworkResult.Success(body.string())
            } else {
                NetworkResult.HttpError(response.code(), response.message())
            }
        } catch (e: IOException) {
            NetworkResult.Failure(e)
        }

    /** The server's endpoints (Retrofit). */
    interface Endpoints {
        @GET("v1/mastodon/verify")
        suspend fun verify(@Query("host") host: String): Response<ResponseBody>
    }
}

/** The repository's name for the same service. */
typealias FlapService = Service
