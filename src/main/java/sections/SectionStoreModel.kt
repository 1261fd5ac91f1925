package sections

/** The store of the sections the user reads, with the reading settings they are shown with. */
class SectionStoreModel(val readerSettings: ReaderSettings)
