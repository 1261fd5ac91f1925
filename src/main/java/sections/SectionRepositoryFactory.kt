/*
 * Builds a SectionRepository over the given section settings.
 */
package sections

object SectionRepositoryFactory {
    @JvmStatic
    fun create(settings: SectionSettings): SectionRepository = SectionRepository(settings)
}
