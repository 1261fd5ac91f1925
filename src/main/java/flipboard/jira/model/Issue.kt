package flipboard.jira.model

/** An issue of the tracker; a new one carries only its fields. */
class Issue(val id: String? = null, val key: String? = null, val fields: IssueFields? = null)
