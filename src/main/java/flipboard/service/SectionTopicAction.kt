/*
 * A UserAction carrying a section, its root topic id and an optional title.
 */
package flipboard.service

class SectionTopicAction(user: UserSession2, val section: Section, val rootTopicId: String, val title: String?) : UserAction(user)
