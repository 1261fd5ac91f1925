package flipboard.activities

import com.flipboard.branch.BranchSdk

/** Builds the topic picker's view model for the app component. */
object TopicPickerViewModelFactory {
    @JvmStatic
    fun create(branch: BranchSdk): TopicPickerActivity.TopicPickerViewModel =
        TopicPickerActivity.TopicPickerViewModel(branch)
}
