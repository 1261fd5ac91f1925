/*
 * A UserAction that also carries the remote id of a magazine.
 */
package flipboard.service

class MagazineAction(user: UserSession2, val magazineRemoteId: String) : UserAction(user)
