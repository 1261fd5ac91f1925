package flipboard.activities

import androidx.lifecycle.ViewModel

/**
 * State of a screen that outlives a configuration change: the touch-intercept state saved while
 * touches are suspended, and the callbacks waiting for activity results.
 */
class ActivityViewModel : ViewModel() {
    var isTouchSuspended = false
    var savedInterceptEnabled = false
    var isIntercepting = false
    var resultCallbacks: MutableMap<Int, BaseActivity.ActivityResultCallback>? = null
}
