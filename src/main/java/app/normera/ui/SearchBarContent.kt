/*
 * Draws the search bar's icon button inside an animated-visibility block. drawSearchField reads
 * the icon_tint color and passes FLIconButton a click lambda. On click, the lambda calls onClick,
 * then launches a coroutine in the held CoroutineScope that calls w(0) on scrollState. invoke only
 * forwards to drawSearchField.
 */
package app.normera.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.colorResource

import app.normera.components.FLIconButton
import app.normera.theme.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Icon button of the search bar: calls [onClick], then scrolls [scrollState] to the first item in [scope].
 */
internal class SearchBarContent(
    private val onClick: () -> Unit,
    private val scope: CoroutineScope,
    private val scrollState: LazyListState
) : (AnimatedVisibilityScope, Composer, Int) -> Unit {
    override fun invoke(p1: AnimatedVisibilityScope, p2: Composer, p3: Int) {
        drawSearchField(p1, p2, p3)
    }

    fun drawSearchField(p1: AnimatedVisibilityScope, p2: Composer, p3: Int) {
        // scope is this object, so scope.scope is the CoroutineScope field, while scope.onClick
        // and scope.scrollState are the other two fields.
        val scope = this
        if (isTraceInProgress()) {
            traceEventStart(
                255975231,
                p3,
                -1,
                "com.flipboard.flip_compose.ui.SearchBar.<anonymous>.<anonymous> (SelectMagazinesScreen.kt:205)"
            )
        }
        val icon = g0.b_2.a(e0.a_2.b_2.a)
        val tintColor = colorResource(R.color.icon_tint, p2, 0)
        val content2: Function0<Unit> = object : Function0<Unit> {
            override fun invoke() {
                scope.onClick.invoke()
                // onClick runs synchronously before the launch. The w(0) call runs later inside
                // the coroutine, after onClick has already returned.
                scope.scope.launch {
                    scope.scrollState.w(0)
                }
            }
        }
        FLIconButton(icon, content2, null, null, false, null, tintColor, p2, 0, 60)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
