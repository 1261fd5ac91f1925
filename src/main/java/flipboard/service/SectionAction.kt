/*
 * Binds a user and a section into a SectionRequest and adds no members.
 */
package flipboard.service

class SectionAction(user: UserSession2, section: Section) : SectionRequest(user, section)
