package flipboard.service

/**
 * Request tied to one section.
 */
open class SectionRequest(user: UserSession2, val section: Section) : UserAction(user)
