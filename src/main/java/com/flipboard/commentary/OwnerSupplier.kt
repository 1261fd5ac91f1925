package com.flipboard.commentary

import androidx.lifecycle.ViewModelStoreOwner

/** Lambda wrapping another supplier that produces a [ViewModelStoreOwner]. */
class OwnerSupplier(private val ownerSupplier: Function0<*>) : Function0<ViewModelStoreOwner> {

    /**
     * Throws if the wrapped supplier returns null or anything that is not a ViewModelStoreOwner.
     */
    override fun invoke(): ViewModelStoreOwner = ownerSupplier.invoke() as ViewModelStoreOwner
}
