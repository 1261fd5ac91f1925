package createmagazine

import app.createmagazine.CreateMagazineDialog

/** Member injection of [CreateMagazineDialog] by the fragment component. */
interface CreateMagazineHooks {
    fun injectCreateMagazine(instance: CreateMagazineDialog)
}
