package flipboard.model

/**
 * One count of a profile or section (articles, followers...): its [type], the formatted [value],
 * the [raw] number and the label it is shown with.
 */
data class Metric(
    val type: String = "",
    val value: String = "",
    val raw: Int = 0,
    val displayName: String = "",
)
