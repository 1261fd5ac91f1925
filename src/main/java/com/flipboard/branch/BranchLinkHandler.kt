package com.flipboard.branch

import com.flipboard.data.models.BranchProperties

/** Takes the deep links the attribution client reports. */
interface BranchLinkHandler {
    /** The source ("nav from") the links are reported under. */
    fun getSource(): String

    fun onDeepLink(branchProperties: BranchProperties)
}
