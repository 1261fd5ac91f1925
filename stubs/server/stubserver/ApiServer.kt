// Stand-in for the app's API server (the FlapApi Retrofit calls and their wrappers, the FlapClient GET
// URLs, static files and images): the endpoints the app's jobs call, each doing its work on the
// in-memory Store. Paths are v1/<group>/<method>/<uid>; the uid segment names the calling user.
// Answers carry the JSON keys of the app's model classes. Streamed answers
// (updateFeed, sectionSearch without nostream) are JSON objects one after another; the feed
// stream gives, for each requested section, its items and then one object of type "metadata"
// with sectionID, section, pageKey (next page, null at the end), neverLoadMore, userid and revision.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.URLEncoder
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.zip.CRC32
import java.util.zip.Deflater

class ApiServer(dataDir: File) {
    private val http = StubHttpServer("api", mapOf("X-Flipboard-Server" to "stub"), ::route)

    /** The root URL the app's API base-URL setting takes (no trailing slash; the app adds v1/...). */
    val baseUrl: String = http.rootUrl

    val store = Store(dataDir, baseUrl)

    private class Call(val req: Request, val uid: String?)

    private val routes: Map<String, (Call) -> Reply> = mapOf<String, (Call) -> Reply>(
        "flipboard/login" to ::login,
        "users/xauthLogin" to ::login,
        "flipboard/logout" to ::logout,
        "flipboard/userInfo" to ::userInfo,
        "social/getState" to ::getState,
        "social/putState" to ::putState,
        "social/like" to { c -> like(c, true) },
        "social/unlike" to { c -> like(c, false) },
        "social/reply" to ::reply,
        "social/replyRemove" to ::removeReply,
        "social/comments" to ::commentary,
        "social/commentary" to ::commentary,
        "social/activity" to ::commentary,
        "social/follow" to { c -> follow(c, true) },
        "social/unfollow" to { c -> follow(c, false) },
        "social/shortenURL" to ::shortenUrl,
        "social/lengthenURL" to ::lengthenUrl,
        "social/sectionSearch" to ::sectionSearch,
        "users/updateFeed" to ::updateFeed,
        "social/registerNotification" to { c -> registerNotification(c, true) },
        "social/unregisterNotification" to { c -> registerNotification(c, false) },
        "social/flagItem" to ::flagItem,
        "mastodon/lists" to { c -> serviceLists(c, "mastodon") },
        "social/suggestedFollows" to ::suggestedFollows,
        "social/getMyThanksLists" to ::thanksLists,
        "social/compose" to ::compose,
        "social/destroy" to ::removeItem,
        "curator/createMagazine" to ::createMagazine,
        "curator/destroyMagazine" to ::destroyMagazine,
        "curator/magazines" to { c -> magazines(c, c.req.param("ownerid") ?: c.uid, false) },
        "curator/contributorMagazines" to { c -> magazines(c, c.req.param("contributorid") ?: c.uid, true) },
        "curator/magazineContributors" to ::magazineContributors,
        "flipboard/createBoard" to ::createBoard,
        "flipboard/boards" to ::boards,
        "mastodon/verify" to ::verifyMastodon,
        "social/block" to { c -> block(c, true) },
        "social/unblock" to { c -> block(c, false) },
        // accounts and their settings, the web service login, show-less and board mutes, usage, image uploads
        "flipboard/connect" to ::connect,
        "flipboard/updateAccountProfile" to ::updateAccountProfile,
        "users/services" to ::serviceLogin,
        "flipboard/negativePreferences" to ::negativePreference,
        "flipboard/updateBoard" to ::updateBoard,
        "usage/events" to ::usageEvents,
        "social/reserveURL" to ::reserveUrl,
        "social/imageURL" to ::uploadImage,
        "social/shortenSection" to ::shortenSection,
        "social/followers" to ::followers,
        "social/unreadCount" to ::unreadCount,
        "curator/editMagazine" to ::editMagazine,
        "packages/listPackages" to ::listPackages
    )

    private fun route(req: Request): Reply {
        val s = req.segments
        return synchronized(store) {
            when {
                s.size >= 3 && s[0] == "v1" && s[1] == "static" -> staticFile(req, s.drop(2).joinToString("/"))
                s.size == 2 && s[0] == "images" -> store.uploads[s[1]]?.let { Reply(200, it.first, it.second) } ?: image(s[1])
                s.size >= 3 && s[0] == "v1" -> routes["${s[1]}/${s[2]}"]?.invoke(Call(req, s.getOrNull(3) ?: req.param("userid")))
                    ?: Reply.notFound(s.joinToString("/"))
                else -> Reply.notFound(s.joinToString("/"))
            }
        }
    }

    fun stop() = http.stop()

    private fun ok(vararg pairs: Pair<String, Any?>): Reply =
        Reply.json(obj("success" to true, "code" to 200, "time" to store.now(), *pairs))

    private fun fail(message: String, errorcode: Int = 0, vararg pairs: Pair<String, Any?>): Reply =
        Reply.json(obj("success" to false, "errorcode" to errorcode, "errormessage" to message, "time" to store.now(), *pairs))

    private val Call.user: User? get() = uid?.let { store.users[it] }

    private fun notSignedIn() = fail("unknown user", 1100)

    // --- account ---

    private fun userInfoJson(user: User): JsonObject = obj(
        "userid" to user.userid.toLong(),
        "privateProfile" to user.privateProfile,
        "myServices" to listOfNotNull<JsonObject>(user.username?.let {
            obj(
                "service" to "flipboard",
                "userid" to user.userid,
                "screenname" to user.username,
                "name" to user.realName,
                "email" to user.email,
                "description" to user.description,
                "profileImageUrl" to user.image,
                "confirmedEmail" to (user.email != null)
            )
        }) + store.serviceAccountsOf(user.userid).map(::serviceAccountJson),
        "magazines" to store.magazines().filter { it.ownerid == user.userid }.map { store.magazineJson(it) },
        "state" to store.state(user),
        "userState" to obj(
            "magazineCount" to store.magazines().count { it.ownerid == user.userid },
            "followingCount" to user.following.size,
            "followerCount" to store.users.values.count { user.userid in it.following }
        )
    )

    /** User name (or e-mail) and password, as the login form and the FlapClient login URL send them. */
    private fun login(c: Call): Reply {
        val name = c.req.param("username") ?: c.req.param("email")
        val user = name?.let { store.findUser(it) }
        if (user?.password == null || user.password != c.req.param("password")) {
            return fail("The user name or password is not right", 1101, "loginDetails" to obj("error" to 1101))
        }
        store.sessions += user.userid
        return ok("experiments" to obj(), "userInfo" to userInfoJson(user))
    }

    /** Whether the signed-in user can connect an account of the Mastodon instance `host`. */
    private fun verifyMastodon(c: Call): Reply {
        c.user ?: return notSignedIn()
        val host = c.req.param("host")?.lowercase() ?: return fail("no host given")
        return if (host in store.mastodonInstances) ok("result" to host) else fail("accounts of $host can't be connected", 1301)
    }

    /**
     * A new account from the create form's email, realName and password, its user name the
     * address's local part (made unique); a device user the server made without an account (by
     * putState) becomes it, keeping its state. Opens a session and answers as login does.
     */
    private fun connect(c: Call): Reply {
        val email = c.req.param("email")?.trim()?.takeIf { it.contains('@') } ?: return fail("Enter an email address", 1102)
        val password = c.req.param("password")?.takeIf { it.isNotEmpty() } ?: return fail("Enter a password", 1102)
        if (store.findUser(email) != null) return fail("An account with this email address exists", 1104)
        val base = email.substringBefore('@')
        var username = base
        while (store.findUser(username) != null) username = base + store.newId("")
        val user = c.user?.takeIf { !it.registered }
            ?: User(store.newUserId(), null, null, null, null, null, null, false, 1, JsonObject(), LinkedHashSet()).also { store.users[it.userid] = it }
        user.username = username
        user.password = password
        user.email = email
        user.realName = c.req.param("realName")
        user.image = c.req.param("image")
        store.sessions += user.userid
        return ok("experiments" to obj(), "userInfo" to userInfoJson(user))
    }

    /** The caller's profile fields that are sent (realName, image, description, username, privateProfile); answers the user info. */
    private fun updateAccountProfile(c: Call): Reply {
        val user = c.user?.takeIf { it.registered } ?: return notSignedIn()
        c.req.param("username")?.takeIf { it.isNotBlank() && it != user.username }?.let {
            if (store.findUser(it) != null) return fail("That user name is taken", 1105)
            user.username = it
        }
        c.req.param("realName")?.let { user.realName = it }
        c.req.param("image")?.let { user.image = it }
        c.req.param("description")?.let { user.description = it }
        c.req.param("privateProfile")?.let { user.privateProfile = it.toBoolean() }
        val info = userInfoJson(user)
        return ok(*info.entrySet().map { it.key to it.value }.toTypedArray())
    }

    /**
     * The web login page of the service loginService (for Mastodon, of the instance mastodon_host).
     * A GET gives a plain HTML form. Its POST checks the account against the store's serviceAccounts
     * and redirects to the app's callback, flipboard://yoyo?json=<UserInfo>: on success the user info
     * with the account, now linked to the caller (and no longer expired), among myServices; else an
     * error code and displaymessage; the cancel code 1103 when cancelled.
     */
    private fun serviceLogin(c: Call): Reply {
        val service = c.req.param("loginService") ?: return fail("no service")
        val host = c.req.param("${service}_host")
        if (c.req.method != "POST") {
            val action = "/" + c.req.segments.joinToString("/") + "?" + c.req.query.flatMap { (key, values) ->
                values.map { URLEncoder.encode(key, Charsets.UTF_8) + "=" + URLEncoder.encode(it, Charsets.UTF_8) }
            }.joinToString("&")
            val page = """
                <!DOCTYPE html>
                <html><head><meta charset="utf-8"><title>Sign in to ${html(host ?: service)}</title></head><body>
                <h1>Sign in to ${html(host ?: service)}</h1>
                <form method="post" action="${html(action)}">
                <p><label>User name <input name="username" autocomplete="username"></label></p>
                <p><label>Password <input type="password" name="password" autocomplete="current-password"></label></p>
                <p><button type="submit" name="signin" value="1">Sign in</button> <button type="submit" name="cancel" value="1">Cancel</button></p>
                </form>
                </body></html>
            """.trimIndent()
            return Reply(200, "text/html; charset=utf-8", page.toByteArray(Charsets.UTF_8))
        }
        val user = c.user
        val account = store.serviceAccounts.firstOrNull {
            it.service == service && (host == null || it.host.equals(host, true)) && it.password != null &&
                it.username.equals(c.req.param("username"), true) && it.password == c.req.param("password")
        }
        val answer = when {
            c.req.param("cancel") != null -> callbackJson(false, 1103, "The sign-in was cancelled")
            user == null -> callbackJson(false, 1100, "Sign in to your account first")
            account == null -> callbackJson(false, 1101, "The user name or password is not right")
            else -> {
                store.serviceAccountsOf(user.userid).filter { it.service == service }.forEach { it.userid = null }
                account.userid = user.userid
                account.expired = false
                callbackJson(true, 0, null).apply { add("userInfo", userInfoJson(user)) }
            }
        }
        val callback = "flipboard://yoyo?json=" + URLEncoder.encode(gson.toJson(answer), Charsets.UTF_8)
        return Reply(302, contentType = null, headers = mapOf("Location" to callback))
    }

    private fun callbackJson(success: Boolean, errorcode: Int, message: String?): JsonObject =
        obj("success" to success, "errorcode" to errorcode, "errormessage" to message, "displaymessage" to message, "time" to store.now())

    private fun html(text: String): String =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun logout(c: Call): Reply {
        c.uid?.let { store.sessions -= it }
        return ok()
    }

    private fun userInfo(c: Call): Reply {
        val user = c.user ?: return notSignedIn()
        return ok("userInfo" to userInfoJson(user))
    }

    // --- synced state ---

    private fun getState(c: Call): Reply {
        val user = c.user ?: return notSignedIn()
        return ok("userid" to user.userid.toLong(), "revision" to user.revision, "state" to store.state(user))
    }

    /**
     * The form field data holds the state's data as JSON. A device without a user (uid 0 or one the
     * server does not know) gets a new user, whose id the answer carries. A revision other than the
     * server's is refused (success false, with the server's revision); an accepted one is bumped.
     */
    private fun putState(c: Call): Reply {
        val data = c.req.form["data"]?.firstOrNull()?.let { JsonParser.parseString(it).asJsonObject }
            ?: return fail("no state data")
        var user = c.user
        if (user == null) {
            user = User(store.newUserId(), null, null, null, null, null, null, false, 0, JsonObject(), LinkedHashSet())
            store.users[user.userid] = user
        } else {
            val revision = c.req.param("revision")?.toIntOrNull()
            if (revision != null && revision != user.revision) {
                return fail("revision mismatch", 1200, "userid" to user.userid.toLong(), "revision" to user.revision)
            }
        }
        user.stateData = data
        user.revision++
        return ok("userid" to user.userid.toLong(), "revision" to user.revision, "state" to store.state(user))
    }

    // --- social actions ---

    private fun like(c: Call, like: Boolean): Reply {
        val user = c.user ?: return notSignedIn()
        val oid = c.req.param("oid") ?: return fail("no item")
        val (feed, _) = store.findItem(oid) ?: return fail("no such item: $oid")
        expiredAccount(c, feed.meta.str("service"))?.let { return relogin(it) }
        val likers = store.likes.getOrPut(oid) { LinkedHashSet() }
        if (like) likers += user.userid else likers -= user.userid
        return ok("result" to store.commentary(oid, false))
    }

    private fun isToxic(text: String): Boolean =
        text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).any { it in store.toxicWords }

    /**
     * Adds a comment (a reply when parent names one) to the item oid. A text with a word of the
     * data file's toxicWords is refused with error code 1108 unless force is set.
     */
    private fun reply(c: Call): Reply {
        val user = c.user ?: return notSignedIn()
        val oid = c.req.param("oid") ?: return fail("no item")
        val text = c.req.param("text").orEmpty()
        store.findItem(oid) ?: return fail("no such item: $oid")
        if (!c.req.flag("force") && isToxic(text)) {
            return fail("The comment may be hurtful", 1108, "displaymessage" to "This comment may be hurtful to others.")
        }
        val comment = Comment(store.newId("c"), oid, user.userid, text, c.req.param("parent"), c.req.params("link"), store.now())
        store.addComment(comment)
        return ok("result" to obj(
            "id" to comment.id,
            "text" to comment.text,
            "parentCommentId" to comment.parent,
            "dateCreated" to comment.dateCreated
        ))
    }

    /** Removes the caller's own comment target from the item oid. */
    private fun removeReply(c: Call): Reply {
        val user = c.user ?: return notSignedIn()
        val list = store.comments[c.req.param("oid")] ?: return fail("no such item")
        val removed = list.removeIf { it.id == c.req.param("target") && it.userid == user.userid }
        return if (removed) ok("result" to obj("id" to c.req.param("target"))) else fail("no such comment of this user")
    }

    /** Comments, likes and counts of each item oid; comments of users the caller blocked are left out. */
    private fun commentary(c: Call): Reply =
        ok("items" to c.req.params("oid").map { oid ->
            store.commentary(oid, true).also { item -> hideBlocked(item, c.uid) }.apply { store.profileMetricsOf(oid)?.let { add("profileMetrics", toJson(it)) } }
        })

    /**
     * Follows (or unfollows) the users serviceUserid: they join the caller's followed users and their
     * profile sections the caller's state, whose revision is bumped.
     */
    private fun follow(c: Call, follow: Boolean): Reply {
        val user = c.user ?: return notSignedIn()
        val targets = c.req.params("serviceUserid").map { store.users[it] ?: return fail("no such user: $it") }
        val toc = store.tocSections(user)
        for (target in targets) {
            toc.firstOrNull { it.asJsonObject.str("remoteid") == target.sectionId }?.let { toc.remove(it) }
            if (follow) {
                user.following += target.userid
                toc.add(store.tocSection(target))
            } else {
                user.following -= target.userid
            }
        }
        user.revision++
        return ok("result" to obj("following" to user.following.toList(), "revision" to user.revision))
    }

    /** A short link on the app's short-link host; one made for an item (oid) counts as a share of it. */
    private fun shortenUrl(c: Call): Reply {
        val url = c.req.param("url") ?: return fail("no url")
        val oid = c.req.param("oid")
        val code = store.shortLinks.entries.firstOrNull { it.value.first == url }?.key ?: store.newId("l")
        store.shortLinks[code] = url to oid
        if (oid != null) store.shares[oid] = (store.shares[oid] ?: 0) + 1
        return ok("result" to "https://shortlink.example/$code", "meta" to obj("url" to url))
    }

    /** A short link to the section sectionid's page (its permalink), as the section's share sheet sends it. */
    private fun shortenSection(c: Call): Reply {
        val id = c.req.param("sectionid") ?: return fail("no section")
        val permalink = store.permalink(id)
        val code = store.shortLinks.entries.firstOrNull { it.value.first == permalink }?.key ?: store.newId("l")
        store.shortLinks[code] = permalink to null
        return ok("result" to "https://shortlink.example/$code", "meta" to obj("permalink" to permalink))
    }

    private fun lengthenUrl(c: Call): Reply {
        val code = c.req.param("url")?.substringBefore('?')?.trimEnd('/')?.substringAfterLast('/')
        val link = store.shortLinks[code] ?: return fail("unknown short link")
        return ok("result" to obj("url" to link.first))
    }

    private fun flagItem(c: Call): Reply {
        val fields = listOf("type", "oid", "section", "url", "commentid", "fuid")
        store.reports += mapOf("userid" to c.uid) + fields.associateWith { c.req.param(it) }
        return ok()
    }

    private fun registerNotification(c: Call, register: Boolean): Reply {
        val user = c.user ?: return notSignedIn()
        val token = c.req.param("registrationId") ?: return fail("no registration id")
        if (register) user.pushTokens += token else user.pushTokens -= token
        return ok()
    }

    /** Registered users other than the caller, three a page; pageKey is the offset of the next page. */
    private fun suggestedFollows(c: Call): Reply {
        val viewer = c.user
        val candidates = store.users.values.filter { it.registered && it.userid != c.uid }
        val offset = c.req.param("pageKey")?.toIntOrNull() ?: 0
        val page = candidates.drop(offset).take(SUGGESTIONS_PAGE_SIZE)
        val next = (offset + page.size).takeIf { it < candidates.size }?.toString()
        return ok("items" to page.map { store.userLink(it, viewer) }, "pageKey" to next)
    }

    /** The users who follow the user serviceUserid, as profile links. */
    private fun followers(c: Call): Reply {
        val target = c.req.param("serviceUserid") ?: return fail("no user")
        return ok("items" to store.users.values.filter { target in it.following }.map { store.userLink(it, c.user) })
    }

    /** Unread notifications by section: the items of each notifications section. */
    private fun unreadCount(c: Call): Reply {
        c.user ?: return notSignedIn()
        return ok("unreadCounts" to store.sections.values.filter { it.feedType == "notifications" }.associate { it.remoteid to it.items.size })
    }

    /** The lists of the page key (pageKey=local: the local TV locations, each with its proximityRank). */
    private fun thanksLists(c: Call): Reply =
        ok("items" to store.thanksLists[c.req.param("pageKey")].orEmpty())

    // --- blocked users ---

    /** Blocks (or unblocks) the users serviceUserid for the caller. */
    private fun block(c: Call, block: Boolean): Reply {
        val user = c.user ?: return notSignedIn()
        val targets = c.req.params("serviceUserid").map { store.users[it]?.userid ?: return fail("no such user: $it") }
        val blocked = store.blocks.getOrPut(user.userid) { LinkedHashSet() }
        if (block) blocked += targets else blocked -= targets.toSet()
        return ok()
    }

    private fun hideBlocked(item: JsonObject, viewer: String?) {
        val blocked = viewer?.let { store.blocks[it] }.orEmpty()
        item.getAsJsonArray("commentary")?.removeAll { it.asJsonObject.str("type") == "comment" && it.asJsonObject.str("userid") in blocked }
    }

    /**
     * A show-less choice of the caller (type, entity; undo takes it back), kept as type:entity. The
     * next feed leaves out what they name; the state the server sends holds the URL ones among its
     * hiddenURLs.
     */
    private fun negativePreference(c: Call): Reply {
        val user = c.user ?: return notSignedIn()
        val type = c.req.param("type") ?: return fail("no type")
        val entity = c.req.param("entity") ?: return fail("no entity")
        if (c.req.flag("undo")) user.negativePreferences -= "$type:$entity" else user.negativePreferences += "$type:$entity"
        return ok()
    }

    /** Usage events as the usage host takes them: a JSON array of events, kept in order. */
    private fun usageEvents(c: Call): Reply {
        val events = c.req.json()
        store.usageEvents += (if (events.isJsonArray) events.asJsonArray.map { it.asJsonObject } else listOf(events.asJsonObject))
        return ok()
    }

    // --- image uploads ---

    /** A URL for an image the caller is about to upload. */
    private fun reserveUrl(c: Call): Reply {
        c.user ?: return notSignedIn()
        val name = store.newId("upload-") + ".jpg"
        store.uploads[name] = null
        return ok("result" to "${store.baseUrl}/images/$name")
    }

    /** The image (the body) for a reserved URL; served at that URL from then on, which the result is. */
    private fun uploadImage(c: Call): Reply {
        c.user ?: return notSignedIn()
        val reserved = c.req.param("reserved") ?: return fail("no reserved URL")
        val name = reserved.substringAfterLast('/')
        if (!reserved.startsWith("${store.baseUrl}/images/") || !store.uploads.containsKey(name)) return fail("not a reserved URL")
        if (c.req.body.isEmpty()) return fail("no image")
        store.uploads[name] = c.req.contentType.ifEmpty { "image/jpeg" } to c.req.body
        return ok("result" to reserved)
    }

    // --- search ---

    private fun searchResultItem(link: JsonObject): JsonObject {
        val category = link.str("feedType") ?: "section"
        return obj(
            "remoteid" to link.str("remoteid"),
            "title" to link.str("title"),
            "description" to link.str("description"),
            "service" to (link.str("service") ?: "flipboard"),
            "feedType" to category,
            "imageURL" to (link.str("imageURL") ?: link.getAsJsonObject("image")?.str("url")),
            "userid" to link.str("userID"),
            "username" to link.str("username"),
            "category" to category,
            "categoryList" to category,
            "categoryTitle" to categoryTitle(category)
        )
    }

    private fun categoryTitle(category: String): String = when (category) {
        "topic" -> "Topics"
        "magazine" -> "Magazines"
        "profile" -> "People"
        "board" -> "Boards"
        else -> category.replaceFirstChar { it.uppercase() }
    }

    /**
     * Sections and people whose title or description holds q. nostream gives one SearchResultStream;
     * with categories (and no nostream) one object per category is streamed, otherwise one object per
     * result. see_more keeps one category, aggregate_result_count caps each category.
     */
    private fun sectionSearch(c: Call): Reply {
        val q = c.req.param("q").orEmpty().trim().lowercase()
        val viewer = c.user
        val links = store.sections.values.filter { store.visible(it, c.uid) }.map { it.meta } +
            store.users.values.filter { it.registered }.map { store.userLink(it, viewer) }
        val matches = links.filter { link ->
            q.isNotEmpty() && listOf("title", "description").any { link.str(it)?.lowercase()?.contains(q) == true }
        }.map(::searchResultItem)
        val seeMore = c.req.param("see_more")
        val cap = c.req.param("aggregate_result_count")?.toIntOrNull()
        val categories = matches.groupBy { it.str("category")!! }
            .filterKeys { seeMore == null || it == seeMore }
            .map { (category, items) -> category to (if (cap != null) items.take(cap) else items) }
        return when {
            c.req.flag("nostream") -> ok("stream" to categories.map { (category, items) ->
                obj("category" to category, "categoryTitle" to categoryTitle(category), "searchResultItems" to items)
            })
            c.req.param("categories") != null -> Reply.jsonStream(categories.map { (category, items) ->
                obj(
                    "success" to true, "type" to category, "title" to categoryTitle(category),
                    "category" to category, "categoryTitle" to categoryTitle(category), "searchResultItems" to items
                )
            }.asSequence())
            else -> Reply.jsonStream(categories.flatMap { it.second }.asSequence())
        }
    }

    // --- feeds ---

    /**
     * The items of each section in sections (comma separated; options after a ':' are ignored),
     * limit items a section from the offset pageKey; a private magazine only for its owner and
     * contributors. nostream answers one FeedItemStream of all the items; otherwise the items and one
     * metadata object per section are streamed.
     */
    private fun updateFeed(c: Call): Reply {
        val ids = c.req.param("sections").orEmpty().split(',').map { it.substringBefore(':').trim() }.filter { it.isNotEmpty() }
        val limit = c.req.param("limit")?.toIntOrNull()?.takeIf { it > 0 }
        val offset = c.req.param("pageKey")?.toIntOrNull() ?: 0
        val objects = ArrayList<JsonObject>()
        val items = ArrayList<JsonObject>()
        for (id in ids) {
            val expired = expiredAccount(c, store.section(id)?.meta?.str("service"))
            val all = store.feedItems(id)?.takeIf { expired == null && store.section(id)?.let { feed -> store.visible(feed, c.uid) } != false }
                ?.filterNot { store.hiddenFrom(it, c.user) }
            val page = all.orEmpty().drop(offset).let { if (limit != null) it.take(limit) else it }
            val sectionItems = page.map { store.itemOut(it, id, c.uid) }
            items += sectionItems
            objects += sectionItems
            val next = (offset + page.size).takeIf { all != null && it < all.size }?.toString()
            objects += obj(
                "type" to "metadata",
                "sectionID" to id,
                "section" to store.sectionLink(id, c.user),
                "pageKey" to next,
                "neverLoadMore" to (next == null),
                "userid" to c.uid,
                "revision" to c.user?.revision,
                "errormessage" to (expired?.let(::reloginMessage) ?: if (all == null) "no such section: $id" else null),
                "action" to expired?.let { "relogin" },
                "service" to expired?.service,
                "sidebarGroups" to store.sidebarGroups(id)
            )
        }
        return if (c.req.flag("nostream")) ok("stream" to items) else Reply.jsonStream(objects.asSequence())
    }

    // --- service accounts: their lists and the relogin answer ---

    /** The caller's account of [service] if its sign-in has expired: then its calls answer [relogin]. */
    private fun expiredAccount(c: Call, service: String?): ServiceAccount? =
        store.serviceAccountsOf(c.uid).firstOrNull { it.service == service && it.expired }

    private fun reloginMessage(account: ServiceAccount) = "The sign-in to ${account.service} has expired: log in again."

    /** The answer asking the app to log in to the account's service again. */
    private fun relogin(account: ServiceAccount): Reply =
        fail(reloginMessage(account), 0, "action" to "relogin", "service" to account.service)

    /** The lists of the caller's account of [service] (its subsectionMethodName route), as section links. */
    private fun serviceLists(c: Call, service: String): Reply {
        c.user ?: return notSignedIn()
        val account = store.serviceAccountsOf(c.uid).firstOrNull { it.service == service } ?: return fail("no $service account")
        if (account.expired) return relogin(account)
        return ok("items" to account.lists.mapNotNull { store.section(it)?.meta }, "pageKey" to null)
    }

    // --- magazines and boards ---

    private fun magazineByTarget(target: String?): Feed? =
        store.magazines().firstOrNull { it.meta.str("magazineTarget") == target || it.remoteid == target }

    private fun canPost(feed: Feed, user: User) = feed.ownerid == user.userid || user.userid in store.contributors(feed)

    /** A new magazine of the caller, listed by the magazines call from then on. */
    private fun createMagazine(c: Call): Reply {
        val user = c.user ?: return notSignedIn()
        val title = c.req.param("title")?.takeIf { it.isNotBlank() } ?: return fail("a magazine needs a title")
        val target = store.newId("m")
        val remoteid = "auth/flipboard/magazine/$target"
        val meta = obj(
            "remoteid" to remoteid,
            "feedType" to "magazine",
            "service" to "flipboard",
            "title" to title,
            "description" to c.req.param("description"),
            "magazineVisibility" to (c.req.param("magazineVisibility") ?: "public"),
            "magazineCategory" to c.req.param("magazineCategory"),
            "link" to c.req.param("link"),
            "magazineTarget" to target,
            "ownerid" to user.userid,
            "contributors" to JsonArray()
        )
        val feed = Feed(remoteid, meta, ArrayList())
        store.sections[store.key(remoteid)] = feed
        return ok("magazine" to store.magazineJson(feed))
    }

    private fun destroyMagazine(c: Call): Reply {
        val user = c.user ?: return notSignedIn()
        val feed = magazineByTarget(c.req.param("target"))?.takeIf { it.ownerid == user.userid }
            ?: return fail("no such magazine of this user")
        store.sections.remove(store.key(feed.remoteid))
        return ok()
    }

    /** The owner's magazines (or those the user contributes to), the private ones only to the owner and contributors. */
    private fun magazines(c: Call, userid: String?, contributed: Boolean): Reply {
        val list = store.magazines().filter {
            (if (contributed) userid in store.contributors(it) else it.ownerid == userid) && store.visible(it, c.uid)
        }
        return ok("magazines" to list.map { store.magazineJson(it) })
    }

    /** The contributors of the magazine sectionid (a private one only to its owner and contributors), as commentary authors. */
    private fun magazineContributors(c: Call): Reply {
        val feed = c.req.param("sectionid")?.let { store.section(it) }?.takeIf { store.visible(it, c.uid) } ?: return fail("no such magazine")
        return ok("items" to store.contributors(feed).mapNotNull { store.users[it] }.map { store.author(it) })
    }

    /**
     * Flips url with the caption message into each magazine target the caller owns or contributes
     * to; an item of the store with the same URL lends its title, text and image. The result is the
     * id of the new item.
     */
    private fun compose(c: Call): Reply {
        val user = c.user ?: return notSignedIn()
        val url = c.req.param("url") ?: return fail("no url")
        val targets = c.req.params("target").map { magazineByTarget(it)?.takeIf { feed -> canPost(feed, user) } ?: return fail("not a magazine of this user: $it") }
        val source = store.sections.values.flatMap { it.items }.firstOrNull { it.str("sourceURL") == url }
        var firstId: String? = null
        for (magazine in targets) {
            val item = source?.deepCopy() ?: obj("type" to "post", "title" to url, "sourceURL" to url)
            val id = store.newId("i")
            item.addProperty("id", id)
            item.addProperty("socialActivityId", "sa-$id")
            item.addProperty("plainText", c.req.param("message"))
            item.addProperty("userid", user.userid)
            item.addProperty("authorUsername", user.username)
            item.addProperty("authorDisplayName", user.realName)
            item.add("authorImage", toJson(store.userImage(user)))
            item.addProperty("dateCreated", store.now())
            magazine.items.add(0, item)
            firstId = firstId ?: id
        }
        return ok("result" to firstId)
    }

    /** Removes the item (by oid, or by url) from the magazine target. */
    private fun removeItem(c: Call): Reply {
        val user = c.user ?: return notSignedIn()
        val magazine = magazineByTarget(c.req.param("target"))?.takeIf { canPost(it, user) } ?: return fail("not a magazine of this user")
        val oid = c.req.param("oid")
        val url = c.req.param("url")
        val removed = magazine.items.removeIf { (oid != null && (it.str("id") == oid || it.str("socialActivityId") == oid)) || (oid == null && it.str("sourceURL") == url) }
        return if (removed) ok() else fail("no such item in the magazine")
    }

    /**
     * Sets the fields key of the caller's magazine target (its magazineTarget or remote id), each to
     * the value at the same position; the next read of the magazine shows them.
     */
    private fun editMagazine(c: Call): Reply {
        val user = c.user ?: return notSignedIn()
        val feed = magazineByTarget(c.req.param("target"))?.takeIf { it.ownerid == user.userid } ?: return fail("no such magazine of this user")
        c.req.params("key").zip(c.req.params("value")).forEach { (key, value) -> feed.meta.addProperty(key, value) }
        return ok("magazine" to store.magazineJson(feed))
    }

    /** The caller's storyboards (sections of type storyboard they own). */
    private fun listPackages(c: Call): Reply {
        val user = c.user ?: return notSignedIn()
        return ok("packages" to store.sections.values.filter { it.feedType == "storyboard" && it.ownerid == user.userid }.map { it.meta })
    }

    private fun boardJson(feed: Feed): JsonObject = obj(
        "remoteid" to feed.remoteid,
        "boardId" to feed.meta.str("boardId"),
        "version" to (feed.meta.get("version")?.asInt ?: 1),
        "feedType" to "board",
        "service" to "flipboard",
        "title" to feed.meta.str("title"),
        "description" to feed.meta.str("description"),
        "rootTopic" to feed.meta.get("rootTopic"),
        "sections" to feed.meta.strings("sections").map { id -> store.section(id)?.meta ?: obj("remoteid" to id) }
    )

    /** A board of the caller made of the sections addSection, with rootTopic as its topic when given. */
    private fun createBoard(c: Call): Reply {
        val user = c.user ?: return notSignedIn()
        val title = c.req.param("title")?.takeIf { it.isNotBlank() } ?: return fail("a board needs a title")
        val boardId = store.newId("b")
        val remoteid = "auth/flipboard/board/$boardId"
        val rootTopic = c.req.param("rootTopic")?.let { id -> obj("remoteid" to id, "feedType" to "topic", "title" to store.section(id)?.meta?.str("title")) }
        val meta = obj(
            "remoteid" to remoteid,
            "feedType" to "board",
            "service" to "flipboard",
            "title" to title,
            "description" to c.req.param("description"),
            "boardId" to boardId,
            "ownerid" to user.userid,
            "rootTopic" to rootTopic,
            "sections" to c.req.params("addSection")
        )
        val feed = Feed(remoteid, meta, ArrayList())
        store.sections[store.key(remoteid)] = feed
        return ok("results" to listOf(boardJson(feed)))
    }

    /**
     * Changes the caller's board boardId: the sections addSection join it, those removeSection (the
     * topics muted in the show-less sheet) leave it, title and description when sent; its version
     * moves on. The board's next feed shows the change.
     */
    private fun updateBoard(c: Call): Reply {
        val user = c.user ?: return notSignedIn()
        val feed = store.sections.values.firstOrNull {
            it.feedType == "board" && it.meta.str("boardId") == c.req.param("boardId") && it.ownerid == user.userid
        } ?: return fail("no such board of this user")
        val sections = feed.meta.strings("sections")
        sections.removeAll(c.req.params("removeSection").toSet())
        c.req.params("addSection").filter { it !in sections }.forEach { sections += it }
        feed.meta.add("sections", toJson(sections))
        c.req.param("title")?.let { feed.meta.addProperty("title", it) }
        c.req.param("description")?.let { feed.meta.addProperty("description", it) }
        feed.meta.addProperty("version", (feed.meta.get("version")?.asInt ?: 1) + 1)
        return ok("results" to listOf(boardJson(feed)))
    }

    /** The caller's boards, or those named in boardIds (comma separated). */
    private fun boards(c: Call): Reply {
        val ids = c.req.param("boardIds")?.split(',')?.map { it.trim() }
        val list = store.sections.values.filter {
            it.feedType == "board" && (if (ids != null) it.meta.str("boardId") in ids else it.ownerid == c.uid)
        }
        return ok("results" to list.map(::boardJson))
    }

    // --- files ---

    /** A file of stubs/server/data/static, with ETag and Last-Modified; a matching If-None-Match (or If-Modified-Since) gets 304. */
    private fun staticFile(req: Request, name: String): Reply {
        val file = File(store.staticDir, name)
        if (name.contains("..") || !file.isFile) return Reply.notFound(name)
        val text = store.readData(file).let { if (name == "contentGuide.json") withCurrentEdition(it, req.param("locale")) else it }
        val body = text.toByteArray(Charsets.UTF_8)
        val etag = "\"" + MessageDigest.getInstance("SHA-1").digest(body).joinToString("") { "%02x".format(it) } + "\""
        val modified = file.lastModified() / 1000 * 1000
        val headers = mapOf("ETag" to etag, "Last-Modified" to httpDate(modified))
        val ifNoneMatch = req.header("If-None-Match")
        val ifModifiedSince = req.header("If-Modified-Since")?.let { runCatching { parseHttpDate(it) }.getOrNull() }
        val notModified = if (ifNoneMatch != null) ifNoneMatch == etag else ifModifiedSince != null && modified <= ifModifiedSince
        return if (notModified) {
            Reply(304, contentType = null, headers = headers)
        } else {
            Reply(200, "application/json; charset=utf-8", body, headers)
        }
    }

    /** The content guide marks the edition of the asked locale as the current one (the file's flags stand for a locale it has none of). */
    private fun withCurrentEdition(text: String, locale: String?): String {
        val guide = JsonParser.parseString(text).asJsonObject
        val editions = guide.getAsJsonArray("editions").map { it.asJsonObject }
        if (editions.none { it.get("locale").asString == locale }) return text
        editions.forEach { it.addProperty("currentEdition", it.get("locale").asString == locale) }
        return guide.toString()
    }

    private fun httpDate(millis: Long): String =
        DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC))

    private fun parseHttpDate(value: String): Long = ZonedDateTime.parse(value, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli()

    /** images/<name>.png: a plain PNG of the size and colour the data file gives the image. */
    private fun image(file: String): Reply {
        val spec = store.images[file.removeSuffix(".png")] ?: return Reply.notFound(file)
        val color = spec.str("color")!!.removePrefix("#").toInt(16)
        return Reply(200, "image/png", png(spec.get("width").asInt, spec.get("height").asInt, color))
    }

    private fun png(width: Int, height: Int, rgb: Int): ByteArray {
        val row = ByteArray(1 + width * 3)
        for (x in 0 until width) {
            row[1 + x * 3] = (rgb shr 16).toByte()
            row[2 + x * 3] = (rgb shr 8).toByte()
            row[3 + x * 3] = rgb.toByte()
        }
        val raw = ByteArrayOutputStream()
        repeat(height) { raw.write(row) }
        val deflater = Deflater()
        deflater.setInput(raw.toByteArray())
        deflater.finish()
        val compressed = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        while (!deflater.finished()) compressed.write(buffer, 0, deflater.deflate(buffer))
        deflater.end()

        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        data.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        val header = ByteArrayOutputStream().also {
            DataOutputStream(it).apply { writeInt(width); writeInt(height); write(byteArrayOf(8, 2, 0, 0, 0)) }
        }
        for ((type, bytes) in listOf("IHDR" to header.toByteArray(), "IDAT" to compressed.toByteArray(), "IEND" to ByteArray(0))) {
            val typeBytes = type.toByteArray(Charsets.US_ASCII)
            data.writeInt(bytes.size)
            data.write(typeBytes)
            data.write(bytes)
            data.writeInt(CRC32().apply { update(typeBytes); update(bytes) }.value.toInt())
        }
        return out.toByteArray()
    }

    private companion object {
        const val SUGGESTIONS_PAGE_SIZE = 3
    }
}
