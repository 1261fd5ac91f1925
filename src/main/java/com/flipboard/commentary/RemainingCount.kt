/*
 * Returns total minus the count read from countState. For example, total 10 and count 3 give 7,
 * and a count above total gives a negative result.
 */
package com.flipboard.commentary

import i0.u0_2

internal class RemainingCount(
    private val total: Int,
    private val countState: u0_2<Int>
) : Function0<Int> {
    override fun invoke(): Int = total - CommentaryComposeBottomSheet.readCountOf(countState)
}
