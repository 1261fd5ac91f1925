// Stand-in for the Adjust SDK: told when the install's attribution changes.
package com.adjust.sdk

fun interface OnAttributionChangedListener {
	fun onAttributionChanged(attribution: AdjustAttribution)
}
