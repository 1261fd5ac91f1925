package com.flipboard.data.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A link to a section (topic, magazine, profile...) with the id that opens it. [metricUrl] is
 * fired when the section is opened through this link (sponsored links).
 */
@Parcelize
data class ValidSectionLink(
    val remoteId: String,
    val title: String? = null,
    val feedType: String? = null,
    val service: String? = null,
    val description: String? = null,
    val image: ValidImage? = null,
    val userID: String? = null,
    val username: String? = null,
    val sourceUrl: String? = null,
    val metricUrl: String? = null,
) : Parcelable
