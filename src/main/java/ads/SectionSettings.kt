package ads

import flipboard.gui.section.SectionViewState
import flipboard.service.Section

/**
 * Per-section view states, names and flags, each keyed by Section.
 */
interface SectionSettings {
    fun getSectionViews(): Map<Section, SectionViewState>

    fun getSectionNames(): Map<Section, String>

    fun getSectionFlags(): Map<Section, Boolean>

    fun getTitle(): String

    fun setVisible(visible: Boolean)

    fun isEnabled(): Boolean
}
