// Stand-in for the Branch SDK's content metadata (see Branch.kt): it only holds the values.
package io.branch.referral.util

class ContentMetadata {
    val customMetadata = HashMap<String, String>()

    fun addCustomMetadata(key: String, value: String): ContentMetadata = apply { customMetadata[key] = value }
}
