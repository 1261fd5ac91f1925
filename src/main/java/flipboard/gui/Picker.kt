package flipboard.gui

import androidx.fragment.app.Fragment

/**
 * A fragment of the fragment component; it is injected through [PickerCallback] and receives no
 * fields.
 */
class Picker : Fragment()
