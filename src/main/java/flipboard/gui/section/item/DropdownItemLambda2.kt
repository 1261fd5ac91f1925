/*
 * Supplies the content for one dropdown menu item by passing h_2.a(e_2.I, k, 0) and
 * TextStyles.Menu.item() to x1_2.c, with the other arguments left at null, zero or false.
 */
package flipboard.gui.section.item

import d0.x1_2
import d7.e_2
import em.q_2
import i0.k_2
import i0.m_2
import app.ui.typography.TextStyles
import r1.h_2
import v.p0_2

internal object DropdownItemLambda2 : q_2<p0_2, k_2, Int, Unit> {
    override fun m0(dropdownMenuItem : p0_2, k : k_2 , i : Int ) {
        if (((i and 81) == 16 && k . i ())) {
            k . F ()
        } else {
            if (m_2.O()) {
                // The key 1400892245 is the same one that StatusItemComposableSingletons passes to
                // c_2.c for this object. m_2.Z and m_2.Y run only when m_2.O() is true.
                m_2.Z(1400892245, i, -1,
                    "flipboard.gui.section.item.ComposableSingletons\$StatusItemComposeViewKt.lambda-2.<anonymous> (StatusItemComposeView.kt:1160)")
            }
            x1_2.c(h_2.a(e_2.I, k , 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, TextStyles.Menu.item(), k , 0, 0, 32766)
            if (m_2.O()) {
                m_2.Y()
            }
        }
    }
}
