package flipboard.jira.model

/** The section attachment of an issue, read back from the tracker. */
class SelectedSection(val inUserToc: Boolean?, val loading: Boolean?, val EOF: Boolean?, val meta: Map<String, Any?>?)
