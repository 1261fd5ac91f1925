/*
 * A UserAction that also carries the remote id of a board.
 */
package flipboard.service

class BoardAction(user: UserSession2, val boardRemoteId: String) : UserAction(user)
