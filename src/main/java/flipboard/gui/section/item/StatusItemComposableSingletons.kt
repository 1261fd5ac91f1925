/*
 * Exposes the nine content objects as typed values. Each object is wrapped once by c_2.c, with
 * false as the second argument and the same key that the object passes to m_2.Z. The casts restore
 * the p_2 or q_2 type that each object already implements. The values are built together when this
 * object is first accessed, so every later read returns the same wrapped instance.
 */
package flipboard.gui.section.item

import em.p_2
import em.q_2
import i0.k_2
import p0.c_2
import v.p0_2

object StatusItemComposableSingletons {

    /**
     * The four item values take (k_2, Int), matching ItemLambda6 to ItemLambda9.
     */
    val itemContent6: p_2<k_2, Int, Unit> =
        c_2.c(-927075338, false, ItemLambda6) as p_2<k_2, Int, Unit>

    val itemContent7: p_2<k_2, Int, Unit> =
        c_2.c(-1910068715, false, ItemLambda7) as p_2<k_2, Int, Unit>

    val itemContent8: p_2<k_2, Int, Unit> =
        c_2.c(-331857332, false, ItemLambda8) as p_2<k_2, Int, Unit>

    val itemContent9: p_2<k_2, Int, Unit> =
        c_2.c(-375095954, false, ItemLambda9) as p_2<k_2, Int, Unit>

    /**
     * The five dropdown values take an extra p0_2 first parameter, matching DropdownItemLambda1 to
     * DropdownItemLambda5.
     */
    val dropdownItemContent1: q_2<p0_2, k_2, Int, Unit> =
        c_2.c(-1695556002, false, DropdownItemLambda1) as q_2<p0_2, k_2, Int, Unit>

    val dropdownItemContent2: q_2<p0_2, k_2, Int, Unit> =
        c_2.c(1400892245, false, DropdownItemLambda2) as q_2<p0_2, k_2, Int, Unit>

    val dropdownItemContent3: q_2<p0_2, k_2, Int, Unit> =
        c_2.c(-1212831604, false, DropdownItemLambda3) as q_2<p0_2, k_2, Int, Unit>

    val dropdownItemContent4: q_2<p0_2, k_2, Int, Unit> =
        c_2.c(1217918861, false, DropdownItemLambda4) as q_2<p0_2, k_2, Int, Unit>

    val dropdownItemContent5: q_2<p0_2, k_2, Int, Unit> =
        c_2.c(1479013334, false, DropdownItemLambda5) as q_2<p0_2, k_2, Int, Unit>

}
