/*
 * Same body as DrawContentBorderWithCache: O0(), then e_2.l with getShimmerBrush built from
 * l_2.g(b()).
 */
package app.normera.ui

import a1.e_2
import v0.c_2
import v0.j_2
import x0.l_2
import y0.q1_2

internal object DrawContentOverlayWithCache : (c_2) -> j_2 {
    override fun invoke(it: c_2): j_2 = it.e { this.O0(); e_2.l(this, getShimmerBrush(l_2.g(this.b())), 0L, 0L, 0.0f, null, null, q1_2.b.r(), 62, null) }
}
