// Stand-in data store of the app's API server stub: users (with passwords and their synced state),
// sections with their items (topics, magazines, boards, profiles), comments, likes, blocked users, short links and
// reports, kept in plain maps in memory and seeded from stubs/server/data/store.json. A section's web address
// (its permalink, a magazine's also its own) names it as the id the app makes of the address.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.URLEncoder
import java.security.MessageDigest

class User(
    val userid: String,
    /** Null for a user the server made for a device that is not signed in. */
    var username: String?,
    var password: String?,
    var realName: String?,
    var email: String?,
    var image: String?,
    var description: String?,
    var privateProfile: Boolean,
    var revision: Int,
    var stateData: JsonObject,
    val following: MutableSet<String>,
    val pushTokens: MutableSet<String> = LinkedHashSet(),
    /** Show-less choices (negative preferences), as "type:entity". */
    val negativePreferences: MutableSet<String> = LinkedHashSet()
) {
    val registered: Boolean get() = username != null
    val sectionId: String get() = "flipboard/user/$userid"
}

/** A section: its description ([meta], the section link fields plus magazine or board fields) and its items. */
class Feed(val remoteid: String, val meta: JsonObject, val items: MutableList<JsonObject>) {
    val feedType: String? get() = meta.str("feedType")
    val ownerid: String? get() = meta.str("ownerid")
}

class Comment(
    val id: String,
    val oid: String,
    val userid: String,
    val text: String,
    val parent: String?,
    val links: List<String>,
    val dateCreated: Long
)

class Store(dataDir: File, val baseUrl: String) {
    val users = LinkedHashMap<String, User>()
    /** By remote id without the "auth/" prefix, which names the same section. */
    val sections = LinkedHashMap<String, Feed>()
    /** By item social id (oid). */
    val comments = LinkedHashMap<String, MutableList<Comment>>()
    val likes = LinkedHashMap<String, LinkedHashSet<String>>()
    /** By user id, the users they blocked. */
    val blocks = HashMap<String, LinkedHashSet<String>>()
    val shares = HashMap<String, Int>()
    /** Short link code to the long URL and the item it was made for. */
    val shortLinks = LinkedHashMap<String, Pair<String, String?>>()
    /** Flagged items, comments, users and sections, as reported. */
    val reports = ArrayList<Map<String, String?>>()
    /** Users signed in with their password and not signed out since. */
    val sessions = LinkedHashSet<String>()
    val images = LinkedHashMap<String, JsonObject>()
    val toxicWords = ArrayList<String>()
    /** The Mastodon instances whose accounts can be connected. */
    val mastodonInstances = ArrayList<String>()
    /** Lists offered to choose from, by page key ("local": the local TV locations). */
    val thanksLists = LinkedHashMap<String, List<JsonObject>>()
    /** Usage events as posted to the usage host. */
    val usageEvents = ArrayList<JsonObject>()
    /** Uploaded images by name (reserved first, with no bytes until uploaded): content type and bytes. */
    val uploads = LinkedHashMap<String, Pair<String, ByteArray>?>()
    /** The users' accounts on other services (see ServiceAccounts.kt). */
    val serviceAccounts = ArrayList<ServiceAccount>()
    val staticDir = File(dataDir, "static")
    private var counter = 1

    init {
        val data = JsonParser.parseString(readData(File(dataDir, "store.json"))).asJsonObject
        for (u in data.objects("users")) {
            val state = u.getAsJsonObject("state") ?: JsonObject()
            val user = User(
                u.str("userid")!!, u.str("username"), u.str("password"), u.str("realName"), u.str("email"),
                u.str("image"), u.str("description"), u.get("privateProfile")?.asBoolean ?: false,
                state.get("revision")?.asInt ?: 1, state.getAsJsonObject("data") ?: JsonObject(),
                u.strings("following").toMutableSet()
            )
            users[user.userid] = user
        }
        for (s in data.objects("sections")) {
            val meta = s.deepCopy()
            meta.remove("items")
            val feed = Feed(s.str("remoteid")!!, meta, s.objects("items").toMutableList())
            sections[key(feed.remoteid)] = feed
        }
        for (c in data.objects("comments")) {
            addComment(Comment(c.str("id")!!, c.str("oid")!!, c.str("userid")!!, c.str("text")!!, c.str("parent"), emptyList(), c.get("dateCreated").asLong))
        }
        for (l in data.objects("likes")) {
            likes.getOrPut(l.str("oid")!!) { LinkedHashSet() }.add(l.str("userid")!!)
        }
        data.getAsJsonObject("images")?.entrySet()?.forEach { (name, spec) -> images[name] = spec.asJsonObject }
        toxicWords += data.strings("toxicWords").map { it.lowercase() }
        mastodonInstances += data.strings("mastodonInstances").map { it.lowercase() }
        data.getAsJsonObject("thanksLists")?.entrySet()?.forEach { (key, _) -> thanksLists[key] = data.getAsJsonObject("thanksLists").objects(key) }
        serviceAccounts += data.objects("serviceAccounts").map(::ServiceAccount)
    }

    /** The data file's text without its leading // comment lines, with $BASE replaced by this server's root URL. */
    fun readData(file: File): String =
        file.readLines().dropWhile { it.startsWith("//") }.joinToString("\n").replace("\$BASE", baseUrl)

    fun newId(prefix: String): String = prefix + counter++

    fun newUserId(): String = ((users.keys.mapNotNull { it.toLongOrNull() }.maxOrNull() ?: 1000L) + 1).toString()

    fun now(): Long = System.currentTimeMillis() / 1000

    fun key(remoteid: String): String = remoteid.removePrefix("auth/")

    fun section(remoteid: String): Feed? = sections[key(remoteid)] ?: sectionAt(remoteid)

    /** A section's web page (its permalink, as its share link points to it). */
    fun permalink(remoteid: String): String = "https://newsreader.example/section/" + URLEncoder.encode(key(remoteid), Charsets.UTF_8)

    /** A magazine's own web address: its owner's user name, then its title. */
    private fun magazineAddress(feed: Feed): String? = users[feed.ownerid]?.username?.takeIf { feed.feedType == "magazine" }?.let { owner ->
        "https://newsreader.example/@$owner/" + feed.meta.str("title").orEmpty().lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')
    }

    /**
     * The section a web address names, by the id the app opens the address as: resolve/flipboard/url/
     * and the SHA-1 of the address (a section's permalink, or a magazine's own address).
     */
    private fun sectionAt(remoteid: String): Feed? {
        val hash = key(remoteid).takeIf { it.startsWith("resolve/flipboard/url/") }?.substringAfterLast('/') ?: return null
        return sections.values.firstOrNull { feed ->
            listOfNotNull(permalink(feed.remoteid), magazineAddress(feed)).any { address ->
                MessageDigest.getInstance("SHA-1").digest(address.toByteArray()).joinToString("") { "%02x".format(it) } == hash
            }
        }
    }

    fun addComment(comment: Comment) {
        comments.getOrPut(comment.oid) { ArrayList() }.add(comment)
    }

    /** The item with this social id, and the section it is in. */
    fun findItem(oid: String): Pair<Feed, JsonObject>? {
        for (feed in sections.values) {
            feed.items.firstOrNull { it.str("socialActivityId") == oid }?.let { return feed to it }
        }
        return null
    }

    fun findUser(nameOrEmail: String): User? =
        users.values.firstOrNull { it.username.equals(nameOrEmail, true) || it.email.equals(nameOrEmail, true) }

    fun userImage(user: User): JsonObject? = user.image?.let { obj("url" to it, "smallURL" to it, "mediumURL" to it) }

    /** A user as a section link (profile), as suggestions, follows and search results show users. */
    fun userLink(user: User, viewer: User?): JsonObject = obj(
        "remoteid" to user.sectionId,
        "feedType" to "profile",
        "service" to "flipboard",
        "title" to user.realName,
        "description" to user.description,
        "userID" to user.userid,
        "username" to user.username,
        "authorUsername" to user.username,
        "authorDisplayName" to user.realName,
        "image" to userImage(user),
        "followers" to users.values.count { user.userid in it.following },
        "isFollowingAuthor" to (viewer != null && user.userid in viewer.following)
    )

    fun tocSection(user: User): JsonObject = obj(
        "remoteid" to user.sectionId,
        "feedType" to "profile",
        "service" to "flipboard",
        "title" to user.realName,
        "imageURL" to user.image,
        "userid" to user.userid
    )

    /** The user's synced state as sent, its hiddenURLs joined by the URLs of their show-less choices. */
    fun state(user: User): JsonObject {
        val data = user.stateData.deepCopy()
        val hidden = data.strings("hiddenURLs")
        user.negativePreferences.filter { it.startsWith("url:") }.map { it.removePrefix("url:") }.filter { it !in hidden }.forEach { hidden += it }
        if (hidden.isNotEmpty()) data.add("hiddenURLs", toJson(hidden))
        return obj("revision" to user.revision, "data" to data)
    }

    fun tocSections(user: User): JsonArray =
        user.stateData.get("tocSections")?.takeIf { it.isJsonArray }?.asJsonArray
            ?: JsonArray().also { user.stateData.add("tocSections", it) }

    fun author(user: User): JsonObject = obj(
        "userid" to user.userid,
        "authorUsername" to user.username,
        "authorDisplayName" to user.realName,
        "authorImage" to userImage(user)
    )

    fun magazines(): List<Feed> = sections.values.filter { it.feedType == "magazine" }

    fun contributors(feed: Feed): List<String> = feed.meta.strings("contributors")

    /** The magazine as the app's Magazine model reads it. */
    fun magazineJson(feed: Feed): JsonObject {
        val meta = feed.meta
        return obj(
            "remoteid" to feed.remoteid,
            "magazineTarget" to meta.str("magazineTarget"),
            "service" to "flipboard",
            "feedType" to "magazine",
            "title" to meta.str("title"),
            "description" to meta.str("description"),
            "magazineCategory" to meta.str("magazineCategory"),
            "magazineVisibility" to (meta.str("magazineVisibility") ?: "public"),
            "magazineContributorsCanInviteOthers" to (meta.get("magazineContributorsCanInviteOthers")?.asBoolean ?: false),
            "link" to meta.str("link"),
            "itemCount" to feed.items.size,
            "image" to meta.str("imageURL")?.let { obj("url" to it) },
            "author" to feed.ownerid?.let { users[it] }?.let { author(it) }
        )
    }

    /** Whether the viewer may see the section: private magazines only by their owner and contributors. */
    fun visible(feed: Feed, viewer: String?): Boolean =
        feed.meta.str("magazineVisibility") != "private" || feed.ownerid == viewer || viewer in contributors(feed)

    /** The magazines (shown to everyone) holding a flip of the item with this social id, with the flip. */
    fun flips(oid: String): List<Pair<Feed, JsonObject>> {
        val url = findItem(oid)?.second?.str("sourceURL") ?: return emptyList()
        return magazines().filter { visible(it, null) }.flatMap { feed ->
            feed.items.filter { it.str("sourceURL") == url && it.str("socialActivityId") != oid && it.str("userid") != null }.map { feed to it }
        }
    }

    /** The counts of an item's commentary (its shares count its flips), and with [entries] its comments, likes and flips. */
    fun commentary(oid: String, entries: Boolean): JsonObject {
        val itemComments = comments[oid].orEmpty()
        val itemLikes = likes[oid].orEmpty()
        val itemFlips = flips(oid)
        val result = obj(
            "id" to oid,
            "likeCount" to itemLikes.size,
            "commentCount" to itemComments.size,
            "shareCount" to (shares[oid] ?: 0) + itemFlips.size
        )
        if (entries) {
            val list = JsonArray()
            for (comment in itemComments) {
                val author = users[comment.userid]
                list.add(obj(
                    "id" to comment.id,
                    "type" to "comment",
                    "text" to comment.text,
                    "service" to "flipboard",
                    "userid" to comment.userid,
                    "authorUsername" to author?.username,
                    "authorDisplayName" to author?.realName,
                    "authorImage" to author?.let { userImage(it) },
                    "parentCommentId" to comment.parent,
                    "dateCreated" to comment.dateCreated
                ))
            }
            for (userid in itemLikes) {
                val author = users[userid]
                list.add(obj(
                    "id" to "$oid-like-$userid",
                    "type" to "like",
                    "service" to "flipboard",
                    "userid" to userid,
                    "authorUsername" to author?.username,
                    "authorDisplayName" to author?.realName,
                    "authorImage" to author?.let { userImage(it) },
                    "sectionLinks" to listOfNotNull(author?.let { userLink(it, null) })
                ))
            }
            for ((magazine, flip) in itemFlips) {
                val flipper = users[flip.str("userid")]
                list.add(obj(
                    "id" to "$oid-flip-${flip.str("id")}",
                    "type" to "share",
                    "service" to "flipboard",
                    "userid" to flip.str("userid"),
                    "authorUsername" to flipper?.username,
                    "authorDisplayName" to flipper?.realName,
                    "authorImage" to flipper?.let { userImage(it) },
                    "dateCreated" to flip.get("dateCreated")?.asLong,
                    "sectionLinks" to listOfNotNull(flipper?.let { userLink(it, null) }, magazineJson(magazine))
                ))
            }
            result.add("commentary", list)
        }
        return result
    }

    /** An item as sent to [viewer] in section [sectionId]: with its commentary counts and the viewer's like. */
    fun itemOut(item: JsonObject, sectionId: String, viewer: String?): JsonObject {
        val out = item.deepCopy()
        out.addProperty("sectionID", sectionId)
        val oid = item.str("socialActivityId")
        if (oid != null) {
            for (action in listOf("canLike", "canUnlike", "canReply", "canShare", "canShareLink")) {
                if (!out.has(action)) out.addProperty(action, true)
            }
            // An item from a web domain can be muted by its domain.
            if (!out.has("canMute") && item.str("sourceDomain") != null) out.addProperty("canMute", true)
            out.addProperty("isLiked", viewer != null && viewer in likes[oid].orEmpty())
            out.add("commentary", commentary(oid, false))
        }
        return out
    }

    /** The user whose profile section this is, if it is one. */
    fun profileOf(remoteid: String): User? =
        key(remoteid).takeIf { it.startsWith("flipboard/user/") }?.let { users[it.removePrefix("flipboard/user/")] }

    /** The section's own fields (title, type, image...) with its owner as author, for a user's profile their link. */
    fun sectionLink(remoteid: String, viewer: User?): JsonObject? =
        section(remoteid)?.let { it.meta.deepCopy().byOwnerOf(it) } ?: profileOf(remoteid)?.let { userLink(it, viewer) }

    /** These fields with the section's owner (if it has one) as their author. */
    private fun JsonObject.byOwnerOf(feed: Feed): JsonObject = apply {
        feed.ownerid?.let { users[it] }?.let { author(it).entrySet().forEach { (key, value) -> add(key, value) } }
    }

    /** A magazine's cover, the first item of its feed: its title, description, image and owner. */
    fun cover(feed: Feed): JsonObject = obj(
        "id" to "${feed.meta.str("magazineTarget")}-cover",
        "type" to "sectionCover",
        "service" to "flipboard",
        "socialActivityId" to "sa-${feed.meta.str("magazineTarget")}-cover",
        "title" to feed.meta.str("title"),
        "description" to feed.meta.str("description"),
        "image" to feed.meta.str("imageURL")?.let { obj("url" to it) },
        "section" to obj("remoteid" to feed.remoteid, "title" to feed.meta.str("title"), "feedType" to "magazine", "service" to "flipboard")
    ).byOwnerOf(feed)

    /**
     * Whether [user] hid the item: its URL among the state's hiddenURLs (or a "url" show-less
     * choice), its domain among mutedSourceDomains, its author among mutedAuthors, the section it
     * links to given a "topic" show-less choice, or its group (optOutId) a "franchise" one.
     */
    fun hiddenFrom(item: JsonObject, user: User?): Boolean {
        user ?: return false
        val data = state(user).getAsJsonObject("data")
        val mutedAuthors = data.objects("mutedAuthors")
        return item.str("sourceURL")?.let { it in data.strings("hiddenURLs") } == true ||
            item.str("sourceDomain")?.let { it in data.strings("mutedSourceDomains") } == true ||
            mutedAuthors.any { (it.str("authorID") ?: "") == item.str("userid") || (it.str("authorUsername") ?: "") == item.str("authorUsername") } ||
            item.getAsJsonObject("section")?.str("remoteid")?.let { "topic:$it" in user.negativePreferences } == true ||
            item.str("optOutId")?.let { "franchise:$it" in user.negativePreferences } == true
    }

    /**
     * The items of a section: a board shows the items of its sections, a user's profile the items
     * that user posted into magazines (newest first), a user's likes list (flipboard/list/likes/uid)
     * the items they liked, a magazine its cover then its items, any other section its own items.
     * Null for a section the store does not know.
     */
    fun feedItems(remoteid: String): List<JsonObject>? {
        val likesOf = Regex("flipboard/list(?:/|%2F)likes(?:/|%2F)(.+)", RegexOption.IGNORE_CASE).matchEntire(key(remoteid))
        if (likesOf != null) {
            val userid = likesOf.groupValues[1]
            return likes.filterValues { userid in it }.keys.mapNotNull { findItem(it)?.second }
        }
        val feed = section(remoteid)
        if (feed != null && feed.feedType == "board") {
            return feed.meta.strings("sections").flatMap { section(it)?.items.orEmpty() }
        }
        if (feed != null) return if (feed.feedType == "magazine") listOf(cover(feed)) + feed.items else feed.items
        val user = profileOf(remoteid) ?: return null
        return magazines().flatMap { it.items }.filter { it.str("userid") == user.userid }
            .sortedByDescending { it.get("dateCreated")?.asLong ?: 0 }
    }
}
