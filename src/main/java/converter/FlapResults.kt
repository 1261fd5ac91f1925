package converter

import com.google.gson.Gson
import com.google.gson.JsonParseException
import flipboard.model.FlapObjectResult
import network.NetworkResult

private val gson = Gson()

/** Reads a successful answer's body as the server's result envelope; null when it is not one. */
fun NetworkResult.Success<String>.toFlapResult(): FlapObjectResult<Any>? =
    try {
        gson.fromJson(value, FlapObjectResult::class.java) as FlapObjectResult<Any>?
    } catch (e: JsonParseException) {
        null
    }
