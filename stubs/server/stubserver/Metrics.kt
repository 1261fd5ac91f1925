// The counts the app's API server stub computes from its Store for profiles and topics: the
// profileMetrics of a user's posts id (flipboard-_posts_:m:<uid>-0) in the commentary answers, and
// the sidebarGroups (their metrics) of a profile's or a topic's feed.
package stubserver

import com.google.gson.JsonObject

private val POSTS_ID = Regex("flipboard-_posts_:m:(\\d+)-0")

private fun metric(type: String, raw: Int, displayName: String): JsonObject =
    obj("type" to type, "value" to raw.toString(), "raw" to raw, "displayName" to displayName)

/** The users who follow [user]. */
fun Store.followerCount(user: User): Int = users.values.count { user.userid in it.following }

/** A user's counts: followers, followed users, posts into magazines, magazines and likes. */
fun Store.profileMetrics(user: User): List<JsonObject> = listOf(
    metric("follower", followerCount(user), "followers"),
    metric("follow", user.following.size, "following"),
    metric("articles", magazines().flatMap { it.items }.count { it.str("userid") == user.userid }, "flips"),
    metric("magazineCount", magazines().count { it.ownerid == user.userid }, "magazines"),
    metric("favorite", likes.values.count { user.userid in it }, "likes")
)

/** The profile metrics of the user whose posts id [oid] is; null for any other id. */
fun Store.profileMetricsOf(oid: String): List<JsonObject>? =
    POSTS_ID.matchEntire(oid)?.let { users[it.groupValues[1]] }?.let { profileMetrics(it) }

/** The users who have the section in their sections. */
fun Store.sectionFollowerCount(remoteid: String): Int = users.values.count { user ->
    user.stateData.objects("tocSections").any { key(it.str("remoteid").orEmpty()) == key(remoteid) }
}

/** The sidebar groups sent with a section's feed: a profile's counts, a topic's followers. */
fun Store.sidebarGroups(remoteid: String): List<JsonObject>? {
    val metrics = profileOf(remoteid)?.let { profileMetrics(it) }
        ?: section(remoteid)?.takeIf { it.feedType == "topic" }?.let { listOf(metric("follower", sectionFollowerCount(it.remoteid), "followers")) }
        ?: return null
    return listOf(obj("title" to "Metrics", "metrics" to metrics))
}
