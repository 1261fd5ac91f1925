package app.normera.ui

import androidx.compose.runtime.MutableState

import com.flipboard.flip_compose.viewmodel.MagazinePickerViewModel

/**
 * Dropdown item click: passes [magazine] to [onSelect], then closes the dropdown.
 *
 * @param onSelect called with the chosen option
 * @param magazine the option of this item
 * @param expanded dropdown expanded state
 */
internal class MagazineSelectAndDismiss(
    private val onSelect: (MagazinePickerViewModel.SortType) -> Unit,
    private val magazine: MagazinePickerViewModel.SortType,
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    /**
     * The choice is reported first and the dropdown closed afterwards, so onSelect runs while the
     * menu is still expanded.
     */
    override fun invoke() {
        onSelect.invoke(magazine)
        invokeSetDropdownExpanded(expanded, false)
    }
}
