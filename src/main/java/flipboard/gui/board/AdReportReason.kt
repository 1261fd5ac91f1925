package flipboard.gui.board

/**
 * Why the user reports an ad; the name is sent with the report.
 */
enum class AdReportReason {
    deceptive,
    broken,
    irrelevant,
    inappropriate,
    fake,
}
