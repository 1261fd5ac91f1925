package com.flipboard.commentary

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

/**
 * Stores a measured dimension of the laid out content.
 */
internal class LayoutCoordinatesListener(private val countState: MutableState<Int>) :
    Function1<LayoutCoordinates, Unit> {

    override fun invoke(coordinates: LayoutCoordinates) {
        onLayoutChanged(coordinates)
    }

    /**
     * Writes the measured dimension of the layout size into the state.
     */
    private fun onLayoutChanged(coordinates: LayoutCoordinates) {
        // Runs on every layout pass and overwrites the previous value each time.
        val measured = coordinates.size.f
        CommentaryComposeBottomSheet.writeCountOf(countState, measured)
    }
}
