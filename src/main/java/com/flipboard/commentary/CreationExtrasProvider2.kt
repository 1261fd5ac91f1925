/*
 * Resolves CreationExtras for creating a view model, preferring the supplier's result over the
 * owner's defaults.
 */
package com.flipboard.commentary

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/** Lambda supplying [CreationExtras] from a delegate or owner. */
class CreationExtrasProvider2(private val supplier: Function0<CreationExtras?>?, private val owner: Lazy<ViewModelStoreOwner>) : Function0<CreationExtras> {

    override fun invoke(): CreationExtras {
        // A null supplier or a null result falls through, so the Lazy owner is only read after
        // that; owners without a default factory get CreationExtras.Empty.
        supplier?.invoke()?.let { return it }
        return (owner.value as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
