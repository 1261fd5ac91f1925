/*
 * Declares what a settings source offers: per-section view states, names and mutable flags, plus a
 * title, visibility and enabled state.
 */
package ads

import flipboard.gui.section.SectionViewState
import flipboard.service.Section

interface SectionSettings {
    val sectionViewStates: Map<Section, SectionViewState>

    fun getSectionNames(): Map<Section, String>

    val sectionFlags: MutableMap<Section, Boolean>

    fun getTitle(): String

    fun setVisible(visible: Boolean)

    fun isEnabled(): Boolean
}
