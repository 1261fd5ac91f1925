// Stand-in for the issue tracker the app files bug reports to (SelbenexService: REST under
// rest/api/2/): creates and returns issues, keeps the files attached to them and searches its users,
// who are seeded from stubs/server/data/tracker.json.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/**
 * Serves issue-tracker REST calls from memory, holding one lock per request. Issues and
 * attachments share a single counter: the first issue gets id 10001 and key FL-1, and an
 * attachment added next gets id 20002. After that, the next issue's key is FL-3, so keys skip
 * numbers. Posted fields are stored unchecked and returned with an attachment list. User search
 * matches only a non-empty query against the users read once from tracker.json.
 */
class TrackerServer(dataDir: File) {
    class Attachment(val id: String, val filename: String, val mimeType: String?, val content: ByteArray)

    class Issue(val id: String, val key: String, val fields: JsonObject) {
        val attachments: MutableList<Attachment> = ArrayList()
    }

    val users: List<JsonObject>
    /** By key (FL-1, FL-2...). */
    val issues = LinkedHashMap<String, Issue>()
    private var counter = 0

    private val http = StubHttpServer("tracker", route = ::route)

    /** The base URL the app's tracker client takes: the REST root, with its trailing slash. */
    val baseUrl: String = http.rootUrl + "/rest/api/2/"

    init {
        val text = File(dataDir, "tracker.json").readLines().dropWhile { it.startsWith("//") }.joinToString("\n")
        users = JsonParser.parseString(text).asJsonObject.objects("users")
    }

    private fun route(req: Request): Reply = synchronized(this) {
        val s = req.segments
        if (s.size < 4 || s[0] != "rest" || s[1] != "api" || s[2] != "2") return Reply.notFound(s.joinToString("/"))
        val path = s.drop(3)
        when {
            req.method == "POST" && path == listOf("issue") -> createIssue(req)
            req.method == "GET" && path.size == 2 && path[0] == "issue" -> issues[path[1]]?.let { Reply.json(issueJson(it)) }
                ?: Reply.json(obj("errorMessages" to listOf("Issue does not exist")), 404)
            req.method == "POST" && path.size == 3 && path[0] == "issue" && path[2] == "attachments" -> attach(req, path[1])
            req.method == "GET" && path == listOf("user", "search") -> searchUsers(req.param("query") ?: req.param("username"))
            else -> Reply.notFound(path.joinToString("/"))
        }
    }

    private fun createIssue(req: Request): Reply {
        val fields = req.json().asJsonObject.getAsJsonObject("fields") ?: JsonObject()
        counter++
        val issue = Issue((10000 + counter).toString(), "FL-$counter", fields)
        issues[issue.key] = issue
        return Reply.json(obj("id" to issue.id, "key" to issue.key, "self" to baseUrl + "issue/" + issue.id), 201)
    }

    private fun attachmentJson(a: Attachment) = obj("id" to a.id, "filename" to a.filename, "mimeType" to a.mimeType, "size" to a.content.size)

    private fun issueJson(issue: Issue): JsonObject {
        val fields = issue.fields.deepCopy()
        fields.add("attachment", JsonArray().apply { issue.attachments.forEach { add(attachmentJson(it)) } })
        return obj("id" to issue.id, "key" to issue.key, "self" to baseUrl + "issue/" + issue.id, "fields" to fields)
    }

    /** The multipart body's files join the issue (named by id or key). */
    private fun attach(req: Request, idOrKey: String): Reply {
        val issue = issues[idOrKey] ?: issues.values.firstOrNull { it.id == idOrKey }
            ?: return Reply.json(obj("errorMessages" to listOf("Issue does not exist")), 404)
        val added = multipartFiles(req).map { (filename, mimeType, content) ->
            counter++
            Attachment((20000 + counter).toString(), filename, mimeType, content).also { issue.attachments += it }
        }
        return Reply.json(toJson(added.map(::attachmentJson)))
    }

    /** Users whose display name, name or e-mail holds the query. */
    private fun searchUsers(query: String?): Reply {
        val q = query.orEmpty().trim().lowercase()
        val found = users.filter { user ->
            q.isNotEmpty() && listOf("displayName", "name", "emailAddress").any { user.str(it)?.lowercase()?.contains(q) == true }
        }
        return Reply.json(toJson(found))
    }

    /** The file parts of a multipart/form-data body: file name, content type and bytes. */
    private fun multipartFiles(req: Request): List<Triple<String, String?, ByteArray>> {
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(req.contentType)?.groupValues?.get(1) ?: return emptyList()
        val body = req.body
        val delimiter = "\r\n--$boundary".toByteArray()
        val files = ArrayList<Triple<String, String?, ByteArray>>()
        // The first delimiter has no CRLF in front of it.
        var pos = indexOf(body, "--$boundary".toByteArray(), 0).takeIf { it >= 0 } ?: return files
        pos += boundary.length + 2
        while (pos + 1 < body.size && !(body[pos] == '-'.code.toByte() && body[pos + 1] == '-'.code.toByte())) {
            val headerStart = pos + 2
            val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), headerStart).takeIf { it >= 0 } ?: break
            val headers = String(body, headerStart, headerEnd - headerStart, Charsets.UTF_8)
            val next = indexOf(body, delimiter, headerEnd + 4).takeIf { it >= 0 } ?: break
            val filename = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            val mimeType = Regex("(?im)^content-type:\\s*(.+)$").find(headers)?.groupValues?.get(1)?.trim()
            if (filename != null) files += Triple(filename, mimeType, body.copyOfRange(headerEnd + 4, next))
            pos = next + delimiter.size
        }
        return files
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    fun stop() = http.stop()
}
