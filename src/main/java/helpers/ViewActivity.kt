package helpers

import ads.ViewUtils
import android.view.View
import flipboard.activities.BaseActivity

/**
 * The activity this view is shown in (see [ViewUtils.getActivity]).
 */
fun View.flipboardActivity(): BaseActivity = ViewUtils.getActivity(this)
