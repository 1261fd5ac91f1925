@file:JvmName("SectionWrappers")

package flipboard.service

/** The stored data of each of the user's sections, in their order (for issue reports). */
fun getSectionWrappers(): List<Section.Meta> = FlipboardManager.instance.user.sections.map { it.meta }
