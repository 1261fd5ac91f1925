/*
 * Builds creation extras for the flips view model: the producer's result first, then the owner's
 * defaults, otherwise empty extras.
 */
package com.flipboard.commentary

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Supplies creation extras: the producer's, else the owner's defaults, else empty extras.
 */
class FlipsCreationExtrasProvider(
    private val producer: kotlin.jvm.functions.Function0<CreationExtras>?,
    private val owner: Lazy<ViewModelStoreOwner>
) : Function0<CreationExtras> {
    /**
     * owner.value is read, resolving the lazy owner, only when no producer was given.
     */
    override fun invoke() =
        producer?.invoke()
            ?: (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
}
