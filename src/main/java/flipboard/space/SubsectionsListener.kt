package flipboard.space

import com.flipboard.data.models.ValidSectionLink

/**
 * Told when the user picks one of the subsections shown in a subsections bar.
 */
interface SubsectionsListener {
    fun onSubsectionSelected(link: ValidSectionLink)
}
