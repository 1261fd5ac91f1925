/*
 * Lays out one sort-order menu row: a row layout node holding a leading slot given 24 dp, a 12 dp
 * gap and the option's label. The leading slot shows the ic_selected icon, tinted with icon_tint,
 * only when selected equals option, and a Spacer otherwise. drawMenuItem builds the layout node by
 * hand through the composer, and invoke only forwards to it.
 */
package app.normera.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.materializerOf
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp

import app.normera.theme.R

import com.flipboard.flip_compose.viewmodel.MagazinePickerViewModel

/**
 * Dropdown menu item row: a check icon when [option] is [selected] (else an empty gap), then the option's text.
 */
internal class MagazineMenuItemContent(
    private val selected: MagazinePickerViewModel.SortType,
    private val option: MagazinePickerViewModel.SortType
) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        drawMenuItem(p1, p2, p3)
    }

    fun drawMenuItem(p1: RowScope, p2: Composer, p3: Int) {
        val scope = this
        // The row body is skipped when the masked bits of p3 equal 16 and the composer reports
        // skipping, so no node, icon or text is re-emitted.
        if ((p3 and 81) == 16 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -993189405,
                    p3,
                    -1,
                    "com.flipboard.flip_compose.ui.MagazineList.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SelectMagazinesScreen.kt:362)"
                )
            }
            val alignment = Alignment.i()
            p2.startReplaceableGroup(693286680)
            val modifier = Modifier
            // Despite its name, heightIn holds the row's MeasurePolicy, built from Arrangement.f()
            // and the alignment taken from Alignment.i().
            val heightIn: MeasurePolicy = rowMeasurePolicy(Arrangement.f(), alignment, p2, 48)
            p2.startReplaceableGroup(-1323940314)
            val it = p2.consume(LocalDensity)
            val it2 = p2.consume(LocalLayoutDirection)
            val it3 = p2.consume(LocalViewConfiguration)
            val a0 = ComposeUiNode.Constructor
            val materializer2: Function3<SkippableUpdater<ComposeUiNode>, Composer, Int, Unit> =
                materializerOf(modifier)
            if (p2.applier !is Applier<*>) {
                invalidApplier()
            }
            // First composition creates the ComposeUiNode; later passes reuse the node at this
            // slot. The Updater writes below run with reuse disabled, and each one applies only
            // when its value has changed.
            p2.startReusableNode()
            if (p2.inserting) {
                p2.createNode(a0)
            } else {
                p2.useNode()
            }
            p2.disableReusing()
            val k8 = Updater<ComposeUiNode>(p2)
            k8.set(heightIn, ComposeUiNode.SetMeasurePolicy)
            k8.set(it, ComposeUiNode.SetDensity)
            k8.set(it2, ComposeUiNode.SetLayoutDirection)
            k8.set(it3, ComposeUiNode.SetViewConfiguration)
            p2.enableReusing()
            // materializer2 applies the plain Modifier to the node through a SkippableUpdater
            // before any children are emitted.
            materializer2.invoke(SkippableUpdater(p2), p2, 0)
            p2.startReplaceableGroup(2058660585)
            p2.startReplaceableGroup(-678309503)
            // The two branches open groups with different keys. When the selection flips, the
            // composer therefore replaces the icon with the spacer, or the reverse, rather than
            // treating one as an update of the other.
            if (scope.selected == scope.option) {
                p2.startReplaceableGroup(1553195907)
                val z3: Modifier = SizeKt.u(modifier, Dp(24f))
                Icon(
                    painterResource(app.normera.icons.R.drawable.ic_selected, p2, 0),
                    "",
                    z3,
                    colorResource(R.color.icon_tint, p2, 0),
                    p2,
                    440,
                    0
                )
                p2.endReplaceableGroup()
            } else {
                p2.startReplaceableGroup(1553196177)
                // This branch uses the same 24 dp as the icon branch, passed to SizeKt.y.
                Spacer(SizeKt.y(modifier, Dp(24f)), p2, 6)
                p2.endReplaceableGroup()
            }
            // A 12 dp Spacer, sized through SizeKt.y, is always emitted between the leading slot
            // and the label.
            Spacer(SizeKt.y(modifier, Dp(12f)), p2, 6)
            // The label comes from getSortTypeDisplayText for option, so the row names its own
            // option whichever one is selected.
            Text(
                getSortTypeDisplayText(scope.option, p2, 0),
                null,
                0L,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                null,
                null,
                p2,
                0,
                0,
                65534
            )
            // These calls close -678309503, then 2058660585, then the node, then -1323940314 and
            // finally 693286680, in reverse of their opening order.
            p2.endReplaceableGroup()
            p2.endReplaceableGroup()
            p2.endNode()
            p2.endReplaceableGroup()
            p2.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
