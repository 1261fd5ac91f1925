// Stand-in for the Branch SDK's link properties (see Branch.kt): it only holds the values.
package io.branch.referral.util

class LinkProperties {
    var channel: String? = null
        private set
    var feature: String? = null
        private set

    fun setChannel(channel: String?): LinkProperties = apply { this.channel = channel }

    fun setFeature(feature: String?): LinkProperties = apply { this.feature = feature }
}
