/*
 * SectionRequest subtype that adds nothing beyond the user and section it passes up.
 */
package flipboard.service

class SectionLoadRequest(user: UserSession2, section: Section) : SectionRequest(user, section) {

}
