package flipboard.service

/**
 * Request tied to one section; passes null to UserAction.
 */
open class SectionRequest(user: UserSession2, val section: Section) : UserAction(user, null)
