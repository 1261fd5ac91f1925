package com.flipboard.commentary

import androidx.fragment.app.Fragment

/** Lambda that returns the fragment itself. */
class FragmentProvider2(private val receiver: Fragment) : Function0<Fragment> {

    /**
     * Returns the same fragment instance on every call; nothing is created.
     */
    override fun invoke(): Fragment = receiver
}
