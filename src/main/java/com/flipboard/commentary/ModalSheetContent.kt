/*
 * Fills the modal bottom sheet. With lazyExpanded, it shows a lazy column whose content comes from
 * LazyColumnContent. Otherwise it shows the owner's BottomSheetContent, sized from countState and
 * fed the thread, mentions, initialCount and listState, followed by an optional spacer. Before any
 * of this, the change bits and the composer's skipping flag decide whether the body runs at all.
 */
package com.flipboard.commentary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import commentary.ui.CommentThread
import mentions.Mention
import resources.AppColors
import v.a
import v.l
import v.n
import v.o
import v.r

/**
 * Lambda used for the modal bottom sheet content.
 * @param countState State with the measured container size
 * @param threadState State with the comment thread
 */
internal class ModalSheetContent(
    private val lazyExpanded: Boolean,
    private val owner: CommentaryComposeBottomSheet,
    private val initialCount: Int,
    private val listState: ListScrollState,
    private val countState: State<Int>,
    private val threadState: State<CommentThread>,
    private val mentionsState: State<List<Mention>>,
    private val toggleState: MutableState<Boolean>,
    private val flagState: State<Boolean>,
    private val toggleCount: MutableState<Int>,
) : Function3<ColumnScope, Composer, Int, Unit> {

    override fun invoke(scope: ColumnScope, composer: Composer, value: Int) {
        renderBottomSheet(scope, composer, value)
    }

    /**
     * Builds the modal bottom sheet content.
     */
    private fun renderBottomSheet(
        bottomSheetScope: ColumnScope,
        k: Composer,
        changed: Int,
    ) {
        var changed = changed
        // If the caller left the scope bits (mask 14) empty, they become 4 when the composer sees
        // a changed scope, else 2.
        if ((changed and 14) == 0) {
            changed = changed or if (k.changed(bottomSheetScope)) 4 else 2
        }
        // Example: incoming 16 with an unchanged scope becomes 18, and 18 and 0x5B is 18, so the
        // whole body is skipped while the composer is skipping.
        if ((changed and 0x5B) == 18 && k.skipping) {
            k.skipToGroupEnd()
        } else {
            // traceEventStart and traceEventEnd are guarded by the same check, so a trace section
            // is opened and closed as a pair.
            if (isTraceInProgress()) {
                traceEventStart(
                    -452983118,
                    changed,
                    -1,
                    "com.flipboard.commentary.CommentaryComposeBottomSheet.ModalBottomSheet.<anonymous> (CommentaryComposeBottomSheet.kt:237)",
                )
            }
            if (lazyExpanded) {
                // Each branch sits in its own replaceable group with a distinct key, so switching
                // lazyExpanded replaces one branch's content rather than mixing their slots.
                k.startReplaceableGroup(542155340)
                val fillModifier = Modifier.l()
                val surface = AppColors.Surface
                LazyColumn(
                    modifier = fillModifier.background(colorResource(surface, k, 0)),
                    horizontalAlignment = Alignment.Companion.g,
                    content = LazyColumnContent(owner),
                    composer = k,
                    changed = 196608,
                )
                k.endReplaceableGroup()
            } else {
                k.startReplaceableGroup(542156030)
                val sheetModifier = Modifier.n()
                // The value read from countState is treated as pixels and converted to dp with the
                // current density before it sizes the sheet.
                val density = k.consume(LocalDensity)
                val containerDp = with(density) {
                    CommentaryComposeBottomSheet.readCountValueOf(countState).toDp()
                }
                val thread = CommentaryComposeBottomSheet.readCommentThreadOf(threadState)
                val mentions = CommentaryComposeBottomSheet.readMentionListOf(mentionsState)
                // The flags passed on keep the scope's change bits (changed and 0xE) alongside the
                // fixed value 0x201200.
                owner.BottomSheetContent(
                    bottomSheetScope,
                    sheetModifier.r(containerDp),
                    thread,
                    mentions,
                    initialCount,
                    listState,
                    k,
                    0x201200 or (changed and 0xE),
                    0,
                )
                // The spacer appears only when both toggleState and flagState read true; its
                // height is toggleCount converted from pixels to dp.
                if (CommentaryComposeBottomSheet.readToggleOf(toggleState)) {
                    if (CommentaryComposeBottomSheet.readFlagOf(flagState)) {
                        val spacerModifier = Modifier.n()
                        val density2 = k.consume(LocalDensity)
                        val spacerDp = with(density2) {
                            CommentaryComposeBottomSheet.readCountOf(toggleCount).toDp()
                        }
                        a(
                            spacerModifier.o(spacerDp)
                                .background(
                                    colorResource(
                                        AppColors.Surface,
                                        k,
                                        0
                                    )
                                ),
                            k,
                            0,
                        )
                    }
                }
                k.endReplaceableGroup()
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
