package flipboard.jira

/** The tracker projects (areas) a report can go to: the project id and, where set, its component. */
enum class JiraProject(val projectId: String, val displayName: String, val componentId: String?) {
    CLIENT("13570", "App", null)
}
