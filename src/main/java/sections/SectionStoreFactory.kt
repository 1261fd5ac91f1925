/*
 * Builds a SectionStoreModel around the given reading settings.
 */
package sections

object SectionStoreFactory {
    @JvmStatic
    fun create(readerSettings: ReaderSettings): SectionStoreModel = SectionStoreModel(readerSettings)
}
