package com.flipboard.data.models

/** What a shared deep link carries: the section, who shared it and the page it stands for. */
data class BranchProperties(
    val sectionId: String?,
    val profileId: String?,
    val userId: String?,
    val userName: String?,
    val title: String?,
    val imageUrl: String?,
    val channel: String?,
    val url: String?,
)
