package flipboard.service

import flipboard.activities.BaseActivity

/**
 * A response callback of the API client that belongs to a screen: success and failure reach
 * [notifySuccess] and [notifyFailure]; a server answer asking the user to sign in to a service
 * again reaches [notifyServiceError] and opens that service's login.
 */
abstract class ActivityResultObserver : ServiceLoginLauncher() {

    /** The screen the request was made from. */
    abstract fun hostActivity(): BaseActivity

    open fun notifySuccess(obj: Map<String, Any>) {
    }

    open fun notifyFailure(msg: String) {
    }

    open fun notifyServiceError(service: String, errorMessage: String) {
    }

    override fun getActivity(): BaseActivity = hostActivity()

    override fun onSuccess(result: Map<String, Any>) = notifySuccess(result)

    override fun onError(errorMessage: String) = notifyFailure(errorMessage)

    override fun launchServiceLogin(service: String, source: String) {
        notifyServiceError(service, source)
        super.launchServiceLogin(service, source)
    }
}
