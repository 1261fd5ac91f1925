/*
 * Supplies CreationExtras for a view model lookup. It falls back in order from the optional
 * producer, to the owner's default extras, to CreationExtras.Empty, so the result is never null.
 */
package com.flipboard.commentary

import androidx.fragment.app.m0_2
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class DefaultCreationExtras(
    private val extrasProducer: Function0<CreationExtras?>?,
    private val owner: Lazy<ViewModelStoreOwner>
) : Function0<CreationExtras> {

    override fun invoke(): CreationExtras {
        var extras: CreationExtras? = extrasProducer?.invoke()
        if (extras == null) {
            // The value from m0_2.a(owner) is used only if it implements
            // HasDefaultViewModelProviderFactory; otherwise extras stays null and Empty is
            // returned.
            val hasDefaults = m0_2.a(owner) as? HasDefaultViewModelProviderFactory
            extras = hasDefaults?.defaultViewModelCreationExtras
            if (extras == null) {
                extras = CreationExtras.Empty
            }
        }

        return extras
    }
}
