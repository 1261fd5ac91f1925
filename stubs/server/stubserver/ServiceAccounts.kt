// Stand-in data of the app's API server stub: the accounts on other services (services.json), seeded
// from the serviceAccounts of stubs/server/data/store.json, each linked to a user or to no one until
// its web login page links it (with its host, user name and password). An account holds its lists (ids of
// sections of that service), which the service's subsectionMethodName route serves; an account
// marked expired (by a test, as the service's sign-in runs out) makes the calls for its service
// answer the relogin action the app checks for, until its web login page links it again.
package stubserver

import com.google.gson.JsonObject

class ServiceAccount(
    /** The user the account is linked to; null until the service's web login links it. */
    var userid: String?,
    val service: String,
    /** The account's id on the service. */
    val serviceUserid: String,
    val screenname: String?,
    val name: String?,
    val lists: List<String>,
    /** The service's sign-in has expired: the user has to log in to it again. */
    var expired: Boolean,
    val profileImageUrl: String?,
    /** The service's host (a Mastodon instance), user name and password, which its web login page checks. */
    val host: String?,
    val username: String?,
    val password: String?
) {
    constructor(seed: JsonObject) : this(
        seed.str("userid"), seed.str("service")!!, seed.str("serviceUserid")!!, seed.str("screenname"),
        seed.str("name"), seed.strings("lists"), seed.get("expired")?.asBoolean ?: false,
        seed.str("profileImageUrl"), seed.str("host"), seed.str("username"), seed.str("password")
    )
}

fun Store.serviceAccountsOf(userid: String?): List<ServiceAccount> = serviceAccounts.filter { userid != null && it.userid == userid }

/** The account as an entry of the user's myServices. */
fun serviceAccountJson(account: ServiceAccount): JsonObject = obj(
    "service" to account.service,
    "userid" to account.serviceUserid,
    "screenname" to account.screenname,
    "name" to account.name,
    "profileImageUrl" to account.profileImageUrl
)
