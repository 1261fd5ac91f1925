package settings

import app.settings.Sidebar

/** Member injection of the settings [Sidebar] by the fragment component. */
interface PackageItemType {
    fun injectSidebarEntry(instance: Sidebar)
}
