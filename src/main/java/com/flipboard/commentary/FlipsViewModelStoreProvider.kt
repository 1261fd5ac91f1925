package com.flipboard.commentary

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Supplies the view model store of the lazily resolved owner.
 */
class FlipsViewModelStoreProvider(private val owner: kotlin.Lazy<ViewModelStoreOwner>) : Function0<ViewModelStore> {
    /**
     * The first invoke resolves the lazy owner, and later calls reuse it.
     */
    override fun invoke() = owner.value.viewModelStore
}
