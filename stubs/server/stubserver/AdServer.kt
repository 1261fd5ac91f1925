// Stand-in for the ad server (FlintService / FlintApi): every ad query is answered with no ad (no
// fill), impressions, metrics and clicks are accepted and kept, promoted content is an empty item
// stream and brand-safety keys are empty. Paths are at the host root (/query, /impression, ...).
package stubserver

import java.util.Collections

class AdServer {
    /** Each request the server took: its path and its fields (query and form). */
    val requests: MutableList<Pair<String, Map<String, List<String>>>> = Collections.synchronizedList(ArrayList())

    private val http = StubHttpServer("ads", route = ::route)

    /** The root URL the app's ad-server base-URL setting takes. */
    val baseUrl: String = http.rootUrl

    private fun route(req: Request): Reply {
        val path = req.segments.joinToString("/")
        requests += path to (req.query + req.form)
        return when (path) {
            "query" -> Reply.json(obj("success" to true, "code" to 200, "ads" to emptyList<Any>()))
            "impression", "metric", "click" -> Reply.json(obj("success" to true, "code" to 200))
            "ads/content/v1/url" -> Reply.json(obj("success" to true, "code" to 200, "stream" to emptyList<Any>()))
            "brandsafety" -> Reply.json(obj("tags" to emptyList<Any>(), "keywords" to emptyList<Any>(), "adjacentTopics" to emptyList<Any>()))
            else -> Reply.notFound(path)
        }
    }

    fun stop() = http.stop()
}
