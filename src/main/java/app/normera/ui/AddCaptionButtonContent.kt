/*
 * Builds the icon button shown inside an animated-visibility block of a row. drawContent aligns a
 * modifier within the held RowScope, reads the icon_tint color, and passes FLIconButton a click
 * lambda kept in the composer's remembered slots. invoke only forwards to drawContent, and the
 * trace start and end calls are paired under the same isTraceInProgress check.
 */
package app.normera.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp

import app.normera.components.FLIconButton
import app.normera.theme.R

/**
 * Content of the add-caption button: an icon button aligned inside [rowScope] that calls [onClick].
 */
internal class AddCaptionButtonContent(
    private val rowScope: RowScope,
    private val onClick: () -> Unit,
    private val outerChanged: Int
) : (AnimatedVisibilityScope, Composer, Int) -> Unit {
    override fun invoke(p1: AnimatedVisibilityScope, p2: Composer, p3: Int) {
        drawContent(p1, p2, p3)
    }

    fun drawContent(p1: AnimatedVisibilityScope, p2: Composer, p3: Int) {
        val scope = this
        if (isTraceInProgress()) {
            traceEventStart(
                1244183667,
                p3,
                -1,
                "com.flipboard.flip_compose.ui.AddCaptionButton.<anonymous>.<anonymous>.<anonymous> (SelectMagazinesScreen.kt:283)"
            )
        }
        // align is a RowScope member, so it can only be called inside with(rowScope). Its result
        // and Dp(36f) are then passed to SizeKt.u.
        val z3: Modifier = SizeKt.u(with(scope.rowScope) { Modifier.align(Alignment.i()) }, Dp(36f))
        val icon = g0.b_2.a(e0.a_2.b_2.a)
        val tintColor = colorResource(R.color.icon_tint, p2, 0)
        p2.startReplaceableGroup(1157296644)
        // changed compares onClick with the value recorded at this slot last time. A new wrapper
        // is built only when onClick differs or the slot still holds Composer.Empty, so
        // FLIconButton gets the same lambda instance across recompositions while onClick is
        // unchanged.
        val changed = p2.changed(scope.onClick)
        var nextObject = p2.rememberedValue()
        if (changed || nextObject === Composer.Empty) {
            nextObject = object : Function0<Unit> {
                override fun invoke() {
                    scope.onClick.invoke()
                }
            }
            p2.updateRememberedValue(nextObject)
        }
        p2.endReplaceableGroup()
        @Suppress("UNCHECKED_CAST")
        FLIconButton(icon, nextObject as Function0<Unit>, z3, null, false, null, tintColor, p2, 0, 56)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
