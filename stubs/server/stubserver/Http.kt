// Shared plumbing of the stub servers that stand in for the app's API server, the ad server and the
// issue tracker: each one is a JDK HttpServer on a free localhost port, started in-process, with
// one router that turns a Request into a Reply. JSON is built with Gson's tree types.
package stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.DataFormatException
import java.util.zip.Inflater

val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

/** One HTTP request, read whole: path segments (decoded), query and form fields (repeated keys kept). */
class Request(exchange: HttpExchange) {
    val method: String = exchange.requestMethod
    val segments: List<String> = exchange.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map(::decode)
    val query: Map<String, List<String>> = parseFields(exchange.requestURI.rawQuery)
    val headers = exchange.requestHeaders
    val body: ByteArray = readBody(exchange)
    val contentType: String = headers.getFirst("Content-Type").orEmpty()
    val form: Map<String, List<String>> =
        if (contentType.startsWith("application/x-www-form-urlencoded")) parseFields(String(body, Charsets.UTF_8)) else emptyMap()

    fun header(name: String): String? = headers.getFirst(name)

    /** A field from the query or, failing that, from the form body. */
    fun param(name: String): String? = query[name]?.firstOrNull() ?: form[name]?.firstOrNull()

    /** Every value of a repeated field, query first, then form. */
    fun params(name: String): List<String> = query[name].orEmpty() + form[name].orEmpty()

    fun flag(name: String): Boolean = param(name).let { it == "true" || it == "1" }

    fun json(): JsonElement = JsonParser.parseString(String(body, Charsets.UTF_8))

    private companion object {
        fun decode(s: String): String = URLDecoder.decode(s.replace("+", "%2B"), Charsets.UTF_8)

        fun parseFields(raw: String?): Map<String, List<String>> {
            val fields = LinkedHashMap<String, MutableList<String>>()
            raw?.split('&')?.filter { it.isNotEmpty() }?.forEach { pair ->
                val eq = pair.indexOf('=')
                val key = URLDecoder.decode(if (eq < 0) pair else pair.substring(0, eq), Charsets.UTF_8)
                val value = if (eq < 0) "" else URLDecoder.decode(pair.substring(eq + 1), Charsets.UTF_8)
                fields.getOrPut(key) { ArrayList() }.add(value)
            }
            return fields
        }

        /** A body sent with Content-Encoding: deflate is inflated (zlib or raw); one that does not inflate is taken as sent. */
        fun readBody(exchange: HttpExchange): ByteArray {
            val raw = exchange.requestBody.readBytes()
            if (raw.isEmpty() || exchange.requestHeaders.getFirst("Content-Encoding")?.equals("deflate", true) != true) {
                return raw
            }
            return inflate(raw, false) ?: inflate(raw, true) ?: raw
        }

        fun inflate(data: ByteArray, nowrap: Boolean): ByteArray? {
            val inflater = Inflater(nowrap)
            return try {
                inflater.setInput(data)
                val out = java.io.ByteArrayOutputStream()
                val buffer = ByteArray(8192)
                while (!inflater.finished()) {
                    val n = inflater.inflate(buffer)
                    if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) return null
                    out.write(buffer, 0, n)
                }
                out.toByteArray()
            } catch (e: DataFormatException) {
                null
            } finally {
                inflater.end()
            }
        }
    }
}

/** What a router answers: a status, headers and either a whole body or a body written as a stream. */
class Reply(
    val status: Int,
    val contentType: String? = "application/json; charset=utf-8",
    val body: ByteArray? = null,
    val headers: Map<String, String> = emptyMap(),
    val stream: ((OutputStream) -> Unit)? = null
) {
    companion object {
        fun json(value: JsonElement, status: Int = 200) = Reply(status, body = gson.toJson(value).toByteArray(Charsets.UTF_8))

        /** Objects one after another, written as they are produced (the app's streamed replies). */
        fun jsonStream(values: Sequence<JsonElement>) = Reply(200, stream = { out ->
            for (value in values) {
                out.write(gson.toJson(value).toByteArray(Charsets.UTF_8))
                out.write('\n'.code)
                out.flush()
            }
        })

        fun notFound(what: String) = json(obj("success" to false, "code" to 404, "errormessage" to "not found: $what"), 404)
    }
}

/** A JDK HttpServer on 127.0.0.1 and a free port, routing every request through [route]; [extraHeaders] go on every reply. */
class StubHttpServer(
    name: String,
    private val extraHeaders: Map<String, String> = emptyMap(),
    private val route: (Request) -> Reply
) {
    private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "stub-$name").apply { isDaemon = true }
    }
    // A server of this name started again in the same process takes the port it had: the app
    // builds some clients once per process (the ad client, for one) with the base URL of that time.
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), ports[name] ?: 0), 0).apply {
        createContext("/") { exchange -> handle(exchange) }
        setExecutor(executor)
        start()
        ports[name] = address.port
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    val rootUrl: String = "http://127.0.0.1:${server.address.port}"

    private fun handle(exchange: HttpExchange) {
        try {
            val reply = try {
                route(Request(exchange))
            } catch (e: Exception) {
                Reply.json(obj("success" to false, "code" to 500, "errormessage" to e.toString()), 500)
            }
            (extraHeaders + reply.headers).forEach { (key, value) -> exchange.responseHeaders.add(key, value) }
            reply.contentType?.let { exchange.responseHeaders.set("Content-Type", it) }
            when {
                reply.stream != null -> {
                    exchange.sendResponseHeaders(reply.status, 0)
                    reply.stream.invoke(exchange.responseBody)
                }
                reply.body == null || reply.status == 304 -> exchange.sendResponseHeaders(reply.status, -1)
                else -> {
                    exchange.sendResponseHeaders(reply.status, reply.body.size.toLong())
                    exchange.responseBody.write(reply.body)
                }
            }
        } finally {
            exchange.close()
        }
    }

    /** Stops the server; a second call does nothing. */
    fun stop() {
        if (executor.isShutdown) return
        server.stop(0)
        executor.shutdownNow()
    }

    private companion object {
        val ports = HashMap<String, Int>()
    }
}

/** A JSON object from pairs; values may be JSON trees, strings, numbers, booleans, lists or maps. Null values are left out. */
fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    for ((key, value) in pairs) if (value != null) add(key, toJson(value))
}

fun toJson(value: Any?): JsonElement = when (value) {
    null -> JsonNull.INSTANCE
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject().apply { value.forEach { (k, v) -> add(k.toString(), toJson(v)) } }
    is Iterable<*> -> JsonArray().apply { value.forEach { add(toJson(it)) } }
    is Sequence<*> -> JsonArray().apply { value.forEach { add(toJson(it)) } }
    else -> gson.toJsonTree(value)
}

fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

fun JsonObject.strings(key: String): MutableList<String> =
    get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }?.toMutableList() ?: ArrayList()

fun JsonObject.objects(key: String): List<JsonObject> =
    get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject } ?: emptyList()
