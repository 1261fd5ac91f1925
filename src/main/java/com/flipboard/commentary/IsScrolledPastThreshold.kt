/*
 * Reports whether the sheet state's s() value has dropped to a threshold derived from height and
 * the count in countState.
 */
package com.flipboard.commentary

import d0.w0_2
import i0.u0_2

internal class IsScrolledPastThreshold(
    private val sheetState: w0_2,
    private val height: Int,
    private val countState: u0_2<Int>
) : Function0<Boolean> {
    /**
     * For example, height 1000 and count 200 give a threshold of 1000 - 300 = 700, so a value of
     * 650 returns true and 750 returns false.
     */
    override fun invoke(): Boolean = (sheetState.s().value as Number).toFloat() <= (height - CommentaryComposeBottomSheet.readCountOf(countState) * 1.5f)
}
