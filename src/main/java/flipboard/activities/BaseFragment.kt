package flipboard.activities

import androidx.fragment.app.Fragment

/** Base of the app's fragments, hosted by a [BaseActivity]. */
open class BaseFragment : Fragment() {
    /** The hosting screen, or null while detached. */
    val baseActivity: BaseActivity?
        get() = activity as? BaseActivity
}
