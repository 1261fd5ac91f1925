package flipboard.activities

import java.io.Serializable

/** What a login was started for: the id of the section (or source) that asked for it, if any. */
open class LoginOrigin(val id: String?) : Serializable

/** A login started to act on a section, such as following it. */
class SectionLoginOrigin(sectionId: String) : LoginOrigin(sectionId)
