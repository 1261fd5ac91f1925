package flipboard.activities

import ads.SectionSettings
import androidx.lifecycle.ViewModel
import com.flipboard.branch.BranchSdk
import flipboard.gui.section.SectionViewState
import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * State of a section feed screen that outlives a configuration change: where the screen was
 * opened from, the view state and name of each section shown, which sections the user engaged
 * with, the item each feed was scrolled to, and whether the item preselected by the opening link
 * was opened already.
 */
open class SectionFeedViewModel(val branch: BranchSdk, val manager: FlipboardManager) : ViewModel(), SectionSettings {
    var navFrom: String = ""
    var preselectedItemOpened = false
    private var screenTitle: String = ""
    private var visible = false
    override val sectionViewStates: MutableMap<Section, SectionViewState> = HashMap()
    private val sectionNames: MutableMap<Section, String> = HashMap()
    override val sectionFlags: MutableMap<Section, Boolean> = HashMap()
    val savedPositions: MutableMap<Section, String?> = HashMap()

    /** Starts following [section]'s view state under its name; the first one names the screen. */
    fun addSection(section: Section, state: SectionViewState) {
        if (sectionViewStates.isEmpty()) {
            screenTitle = section.title.orEmpty()
        }
        sectionViewStates[section] = state
        sectionNames[section] = section.title ?: section.remoteId
    }

    override fun getSectionNames(): MutableMap<Section, String> = sectionNames

    override fun getTitle(): String = screenTitle

    override fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    /** True while the screen is shown. */
    override fun isEnabled(): Boolean = visible
}
