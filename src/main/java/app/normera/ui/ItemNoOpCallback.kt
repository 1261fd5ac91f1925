package app.normera.ui

import app.normera.model.Mention

// Callback that ignores the item it is given.
internal object ItemNoOpCallback : (Mention) -> Unit {
    /**
     * Does nothing with the mention, for use wherever a callback is required.
     */
    override fun invoke(mention: Mention) {}
}
