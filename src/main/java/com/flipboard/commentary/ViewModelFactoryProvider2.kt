/*
 * Chooses the ViewModelProvider.Factory for a view model. It uses the owner's default factory when
 * m0_2.a(owner) implements HasDefaultViewModelProviderFactory, and otherwise the fragment's own
 * default factory.
 */
package com.flipboard.commentary

import androidx.fragment.app.Fragment
import androidx.fragment.app.m0_2
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelFactoryProvider2(
    private val fragment: Fragment,
    private val owner: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        val hasDefaults = m0_2.a(owner) as? HasDefaultViewModelProviderFactory
        val factory = if (hasDefaults != null) hasDefaults.defaultViewModelProviderFactory else null
        // Falling back to the fragment means an owner without its own factory still yields one, so
        // a factory is always returned.
        return if (factory != null) factory else fragment.defaultViewModelProviderFactory
    }
}
