package flipboard.service

/**
 * The user's list of sections changed (added, removed, moved or loaded).
 */
class SectionsChanged(user: UserSession2) : UserAction(user)
