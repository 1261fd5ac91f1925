package flipboard.service

/** The user's own profile data (name, picture, description) changed. */
class ProfileHeaderChanged(user: UserSession2) : UserAction(user)
