package sections

/** The repository of the user's sections, with their settings. */
class SectionRepository(val settings: SectionSettings)
