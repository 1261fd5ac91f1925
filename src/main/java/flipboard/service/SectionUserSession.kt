package flipboard.service

/**
 * A [UserAction] bound to a [Section].
 */
class SectionUserSession : UserAction {
    val section: Section

    /**
     * The second argument is always null for this kind of action.
     */
    constructor(user: UserSession2, section: Section) : super(user, null) {
        this.section = section
    }
}
