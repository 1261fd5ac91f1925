package flipboard.jira.model

import com.google.gson.annotations.SerializedName

/** The fields of an issue as the tracker takes them. */
class IssueFields(
    val summary: String?,
    val project: Field?,
    val components: List<Field>?,
    val labels: List<String>?,
    @SerializedName("issuetype") val issueType: Field?,
    val reporter: Field?,
    val description: String?
)
