package com.flipboard.commentary

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Supplies the view model store owner from the given producer.
 */
class StoreOwnerProvider(private val provider: Function0<ViewModelStoreOwner>) : Function0<ViewModelStoreOwner> {
    /**
     * Calls the producer on every invoke, because the owner is not cached here.
     */
    override fun invoke() = provider()
}
