package flipboard.activities

import androidx.lifecycle.ViewModel
import com.flipboard.branch.BranchSdk

/** View model of [RecommendedFollowActivity]; holds the install-attribution SDK it reads. */
class RecommendedFollowViewModel(val branch: BranchSdk) : ViewModel()
