package com.flipboard.data.models

/** A magazine as the pickers show it. */
data class Magazine(
    val id: String,
    val title: String,
    val imageUrl: String? = null,
    val itemCount: Long = 0L,
    val followerCount: Long = 0L,
    val isPrivate: Boolean = false,
)
