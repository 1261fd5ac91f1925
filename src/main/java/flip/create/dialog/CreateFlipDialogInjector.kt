/*
 * Writes the image loader and the current-user email lookup into the create-flip dialog, one
 * static method per field.
 */
package flip.create.dialog

import coil.ImageLoader

/** Sets the injected fields of the create-flip dialog. */
object CreateFlipDialogInjector {
    @JvmStatic
    fun injectImageLoader(instance: CreateFlipDialog, imageLoader: ImageLoader) {
        instance.imageLoader = imageLoader
    }

    @JvmStatic
    fun injectEmail(instance: CreateFlipDialog, getEmailCurrentUser: () -> String?) {
        // The function is stored, not called, so the email is looked up only when the dialog asks.
        instance.getEmailCurrentUser = getEmailCurrentUser
    }
}
