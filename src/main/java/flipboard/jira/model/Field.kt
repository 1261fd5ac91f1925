package flipboard.jira.model

/** A reference to a tracker object by its id (a project, issue type, component or user). */
class Field(val id: String?)
