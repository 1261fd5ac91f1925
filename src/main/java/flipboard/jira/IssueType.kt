package flipboard.jira

/** The kinds of issue a report can file, with the tracker's id of each. */
enum class IssueType(val id: String, val displayName: String) {
    BUG("1", "Bug"),
    TASK("3", "Task"),
    FEATURE("2", "New Feature")
}
