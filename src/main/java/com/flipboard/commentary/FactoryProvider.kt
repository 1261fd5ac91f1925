/*
 * Returns the owner's default ViewModelProvider.Factory, falling back to the fragment's default
 * factory when the owner does not implement HasDefaultViewModelProviderFactory.
 */
package com.flipboard.commentary

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/** Lambda supplying a default [ViewModelProvider.Factory]. */
class FactoryProvider(private val fragment: Fragment, private val owner: Lazy<ViewModelStoreOwner>) :
    Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        // Each call reads the factory afresh; nothing is cached here.
        return (owner.value as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
