package com.flipboard.commentary

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.MutableState

/**
 * Reacts to a hidden sheet: dismisses the sheet once the flag is set, otherwise sets
 * the flag and updates the sheet state.
 */
internal suspend fun modalSheetCoroutine(
    sheetState: ModalBottomSheetState,
    owner: CommentaryComposeBottomSheet,
    toggleState: MutableState<Boolean>,
) {
    // Only Hidden is handled; any other value returns without changes.
    when (sheetState.o) {
        ModalBottomSheetValue.Hidden -> {
            // toggleState remembers that Hidden was already seen: the first Hidden sets it and
            // calls P, and a later Hidden dismisses the fragment.
            if (CommentaryComposeBottomSheet.readFlagStateOf(toggleState)) {
                owner.dismiss()
            } else {
                // First time hidden: remember it and update the sheet state
                CommentaryComposeBottomSheet.writeFlagOf(toggleState, true)
                sheetState.P()
            }
        }
        else -> {
            // Do nothing
        }
    }
}
