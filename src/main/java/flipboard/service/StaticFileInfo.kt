/*
 * Describes each cacheable static file: its remote name, an optional bundled fallback asset and
 * extra request parameters.
 */
package flipboard.service

enum class StaticFileInfo(
    val filename: String,
    val bundledAssetPath: String?,
    val extraParams: Map<String, Any>) {

    CONTENT_GUIDE("contentGuide.json", null, mapOf("tv" to 1))
}
