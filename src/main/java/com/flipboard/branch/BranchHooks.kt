package com.flipboard.branch

/** Member injection of [BranchLaunchActivity] by the activity component. */
interface BranchHooks {
    fun injectBranchLaunch(activity: BranchLaunchActivity)
}
