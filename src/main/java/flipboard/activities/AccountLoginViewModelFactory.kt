package flipboard.activities

import com.flipboard.branch.BranchSdk

/** Builds the login screen's view model for the app component. */
object AccountLoginViewModelFactory {
    @JvmStatic
    fun create(branch: BranchSdk): AccountLoginActivity.AccountLoginViewModel =
        AccountLoginActivity.AccountLoginViewModel(branch)
}
