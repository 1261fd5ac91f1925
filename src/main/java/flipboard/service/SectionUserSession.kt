package flipboard.service

/**
 * A [UserAction] bound to a [Section].
 */
class SectionUserSession : UserAction {
    val section: Section

    constructor(user: UserSession2, section: Section) : super(user) {
        this.section = section
    }
}
