// Stand-in for the Adjust SDK: the tracker (and its campaign and ad group) the install is
// attributed to; all null while nothing is known.
package com.adjust.sdk

data class AdjustAttribution(val trackerToken: String?, val campaign: String?, val adgroup: String?)
