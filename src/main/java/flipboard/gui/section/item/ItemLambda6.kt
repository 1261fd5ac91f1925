/*
 * Supplies one piece of item content by passing h_2.a(e_2.o, k, 0) to x1_2.c. Unlike the dropdown
 * objects, it passes no TextStyles value and uses 65534 as the last argument.
 */
package flipboard.gui.section.item

import d0.x1_2
import d7.e_2
import em.p_2
import i0.k_2
import i0.m_2
import r1.h_2

internal object ItemLambda6 : p_2<k_2, Int, Unit> {
    override fun A0(k : k_2 , i : Int ) {
        // If the bits of i selected by 11 equal 2 and k.i() is true, only k.F() runs.
        if (((i and 11) == 2 && k . i ())) {
            k . F ()
        } else {
            if (m_2.O()) {
                m_2.Z(-927075338, i, -1,
                    "flipboard.gui.section.item.ComposableSingletons\$StatusItemComposeViewKt.lambda-6.<anonymous> (StatusItemComposeView.kt:1195)")
            }
            x1_2.c(h_2.a(e_2.o, k , 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, null, k , 0, 0, 65534)
            if (m_2.O()) {
                m_2.Y()
            }
        }
    }
}
