/*
 * Draws one lazy-list item that holds every magazine entry inside a single Surface card. drawItem
 * builds the card's padded modifier, shape and background color. It then hands Surface a
 * composable lambda that emits a layout node measured by columnMeasurePolicy. Inside that node
 * come the optional new-magazine entry, then one entry per magazine in list order. Each entry is
 * marked selected when selectedIds contains the magazine's id, and shifted bits of outerChanged
 * become the changed masks given to the child calls.
 */
package app.normera.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Surface
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.composableLambda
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
import androidx.compose.ui.unit.Dp

import app.normera.theme.R

import com.flipboard.data.models.Magazine

/**
 * Rounded card in the magazine list: an optional new-magazine item, then one entry per magazine,
 * marked as selected when its id is in [selectedIds].
 */
internal class MagazineListItemContent(
    private val showNewMagazineItem: Boolean,
    private val onAddCaption: () -> Unit,
    private val outerChanged: Int,
    private val magazines: List<Magazine>,
    private val selectedIds: List<String>,
    private val onMagazineSelected: (Magazine) -> Unit
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        drawItem(p1, p2, p3)
    }

    fun drawItem(p1: LazyItemScope, p2: Composer, p3: Int) {
        val scope = this
        // The whole body, tracing included, is skipped when the masked bits of p3 equal 16 and the
        // composer reports skipping; otherwise the card is recomposed.
        if ((p3 and 81) == 16 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    336702780,
                    p3,
                    -1,
                    "com.flipboard.flip_compose.ui.MagazineList.<anonymous>.<anonymous>.<anonymous> (SelectMagazinesScreen.kt:389)"
                )
            }
            val z1 = SizeKt.C(SizeKt.n(Modifier, 0.0f, 1, null), null, false, 3, null)
            val f1 = 12f
            // The same 12 dp value sets the card's horizontal padding here and is also passed to
            // a0.g_2.c for the shape below.
            val z3: Modifier = z1.padding(horizontal = Dp(f1))
            // This zero Dp is handed to Surface in its elevation position.
            val z5 = Dp(0f)
            val shape = a0.g_2.c(Dp(f1))
            val color = colorResource(R.color.surface_background, p2, 0)
            // composableLambda makes the card body its own restartable group, so it can recompose
            // without re-running drawItem. The body has its own composer, p4, and its own changed
            // bits, p5.
            val content = composableLambda(p2, -1329641505, true) { p4: Composer, p5: Int ->
                if ((p5 and 0xB) == 2 && p4.skipping) {
                    p4.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -1329641505,
                            p5,
                            -1,
                            "com.flipboard.flip_compose.ui.MagazineList.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SelectMagazinesScreen.kt:398)"
                        )
                    }
                    val z6 = SizeKt.C(SizeKt.n(Modifier, 0.0f, 1, null), null, false, 3, null)
                    // Groups opened from here nest in this order: -483455358, -1323940314, the
                    // layout node, 2058660585, -1163856341, then each branch group. The end calls
                    // below must close them in exactly the reverse order.
                    p4.startReplaceableGroup(-483455358)
                    val columnMeasurePolicy: MeasurePolicy =
                        columnMeasurePolicy(Arrangement.g(), Alignment.k(), p4, 0)
                    p4.startReplaceableGroup(-1323940314)
                    val it = p4.consume(LocalDensity)
                    val it2 = p4.consume(LocalLayoutDirection)
                    val it3 = p4.consume(LocalViewConfiguration)
                    val a0 = ComposeUiNode.Constructor
                    val materializer2: Function3<SkippableUpdater<ComposeUiNode>, Composer, Int, Unit> =
                        materializerOf(z6)
                    if (p4.applier !is Applier<*>) {
                        invalidApplier()
                    }
                    // On first insertion a new ComposeUiNode is created from the constructor; on
                    // recomposition the existing node at this slot is reused.
                    p4.startReusableNode()
                    if (p4.inserting) {
                        p4.createNode(a0)
                    } else {
                        p4.useNode()
                    }
                    // Reuse is paused while the Updater writes the measure policy, density, layout
                    // direction and view configuration. Updater.set applies each value only when
                    // inserting or when it differs from the one last set.
                    p4.disableReusing()
                    val k8 = Updater<ComposeUiNode>(p4)
                    k8.set(columnMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
                    k8.set(it, ComposeUiNode.SetDensity)
                    k8.set(it2, ComposeUiNode.SetLayoutDirection)
                    k8.set(it3, ComposeUiNode.SetViewConfiguration)
                    p4.enableReusing()
                    materializer2.invoke(SkippableUpdater(p4), p4, 0)
                    p4.startReplaceableGroup(2058660585)
                    p4.startReplaceableGroup(-1163856341)
                    p4.startReplaceableGroup(1267517560)
                    // The mask keeps bits of outerChanged shr 24 and 112. For example,
                    // outerChanged = 0x20000000 gives 0x20, so the new-magazine entry gets 6 or
                    // 0x20 = 0x26.
                    if (scope.showNewMagazineItem) {
                        invokeNewMagazineItem(true, scope.onAddCaption, p4, 6 or ((outerChanged shr 24) and 112))
                    }
                    p4.endReplaceableGroup()
                    p4.startReplaceableGroup(-136872684)
                    // An empty magazine list emits no entries, but the column node is still
                    // created, and the new-magazine entry still appears when its flag is set.
                    if (scope.magazines.isNotEmpty()) {
                        val iterator = scope.magazines.iterator()
                        while (iterator.hasNext()) {
                            val magazine = iterator.next()
                            // List.contains scans selectedIds for every magazine, so n magazines
                            // against m ids take at most n times m comparisons. The mask is 0x1C0
                            // or ((outerChanged shr 15) and 0x1C00). For example, outerChanged =
                            // 0x4000000 gives 0x800, so the mask becomes 0x9C0.
                            invokeMagazineItem(
                                selectedIds.contains(magazine.id),
                                magazine,
                                true,
                                onMagazineSelected,
                                p4,
                                (0x1C0 or ((outerChanged shr 15) and 0x1C00)),
                                0
                            )
                        }
                    }
                    p4.endReplaceableGroup()
                    p4.endReplaceableGroup()
                    p4.endReplaceableGroup()
                    p4.endNode()
                    p4.endReplaceableGroup()
                    p4.endReplaceableGroup()
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }
            // Surface receives the padded modifier, the shape, the surface_background color, the
            // zero elevation and the body lambda.
            Surface(z3, shape, color, 0L, null, z5, content, p2, 1769478, 24)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
