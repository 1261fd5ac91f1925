/*
 * Supplies the ViewModelStore of the lazily resolved owner, resolving that owner on the first
 * call.
 */
package com.flipboard.commentary

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/** Lambda for obtaining a [ViewModelStore]. */
class StoreProvider(private val ownerSupplier: Lazy<ViewModelStoreOwner>) : Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore = ownerSupplier.value.viewModelStore
}
