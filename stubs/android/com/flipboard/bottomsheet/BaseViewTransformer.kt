// Stand-in for the bottom-sheet library: the view transformer. BottomSheetLayout calls it each
// time the sheet moves, so the caller can change the content view (or anything else) with it.
package com.flipboard.bottomsheet

import android.view.View

abstract class BaseViewTransformer {
	/**
	 * [translation] is how far the sheet has risen from the bottom (0 = hidden), [maxTranslation]
	 * how far it rises when expanded, [peekedTranslation] how far when it peeks; [view] is the
	 * layout's content view, if it has one.
	 */
	abstract fun transformView(translation: Float, maxTranslation: Float, peekedTranslation: Float, parent: BottomSheetLayout, view: View?)
}
