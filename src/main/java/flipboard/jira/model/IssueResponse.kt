package flipboard.jira.model

/** The tracker's answer to filing an issue: the new issue's id, key and address. */
class IssueResponse(val id: String, val key: String, val self: String?)
