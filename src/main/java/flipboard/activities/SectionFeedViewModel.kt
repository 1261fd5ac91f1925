package flipboard.activities

import androidx.lifecycle.ViewModel
import com.flipboard.branch.BranchSdk
import flipboard.service.FlipboardManager

/** View model of [SectionActivity]: the manager whose sections it shows, and the attribution SDK. */
class SectionFeedViewModel(val branch: BranchSdk, val manager: FlipboardManager) : ViewModel()
