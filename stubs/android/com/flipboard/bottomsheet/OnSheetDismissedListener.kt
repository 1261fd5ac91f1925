// Stand-in for the bottom-sheet library: told once, when the sheet shown at the time it was added
// is dismissed.
package com.flipboard.bottomsheet

fun interface OnSheetDismissedListener {
	fun onDismissed(bottomSheet: BottomSheetLayout)
}
