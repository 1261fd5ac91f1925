package dialog

import flip.create.dialog.CreateFlipDialog

/** Member injection of [CreateFlipDialog] by the fragment component. */
interface CreateDialogHooks {
    fun injectFeedFragmentEntry(instance: CreateFlipDialog)
}
