package app.createmagazine

import androidx.fragment.app.DialogFragment

/** The create-magazine dialog; the fragment component member-injects it with nothing. */
class CreateMagazineDialog : DialogFragment()
