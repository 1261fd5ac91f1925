package flip.create.dialog

/** What the opener of the create-flip dialog wants to hear of the flip. */
interface FlipArgs {
    /** The content was flipped into the magazines with these ids. */
    fun onFlipped(magazineIds: List<String>)
}
