package com.flipboard.branch

/** The attribution service's analytics, which the Branch screens are given. */
class BranchAnalytics
