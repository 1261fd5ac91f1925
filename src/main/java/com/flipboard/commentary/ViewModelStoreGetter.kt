/*
 * Returns the viewModelStore of the owner obtained through m0_2.a(owner), giving a view model
 * lookup the store that holds its instances.
 */
package com.flipboard.commentary

import androidx.fragment.app.m0_2
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreGetter(
    private val owner: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return m0_2.a(owner).viewModelStore
    }
}
