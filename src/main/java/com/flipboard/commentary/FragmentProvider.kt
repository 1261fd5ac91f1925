/*
 * Returns the fragment it was built with, on every call.
 */
package com.flipboard.commentary

import androidx.fragment.app.Fragment

/**
 * Supplies the given fragment.
 */
class FragmentProvider(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke() = fragment
}
