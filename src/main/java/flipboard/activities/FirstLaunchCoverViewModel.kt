package flipboard.activities

import androidx.lifecycle.ViewModel
import com.flipboard.branch.BranchSdk

/** View model of [FirstLaunchCoverActivity]; holds the install-attribution SDK it reads. */
class FirstLaunchCoverViewModel(val branch: BranchSdk) : ViewModel()
