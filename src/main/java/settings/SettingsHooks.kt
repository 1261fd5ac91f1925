package settings

import app.settings.Panel

/** Member injection of the settings [Panel] by the fragment component. */
interface SettingsHooks {
    fun injectPanelEntry(instance: Panel)
}
