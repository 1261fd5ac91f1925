/*
 * Returns the same Fragment instance it was built with on every call.
 */
package com.flipboard.commentary

import androidx.fragment.app.Fragment

class FragmentProvider3(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return this.fragment
    }
}
