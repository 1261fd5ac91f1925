package com.flipboard.branch

/** The key the view-model factory knows [BranchViewModel] by. */
object BranchViewModelKey {
    @JvmStatic
    fun provide(): String = "com.flipboard.branch.BranchViewModel"
}
