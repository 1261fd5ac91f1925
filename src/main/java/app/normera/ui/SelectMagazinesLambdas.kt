/*
 * Holds function values for SelectMagazinesScreen: a text label with a custom style, an icon
 * labelled with the magazines string, and a list item that builds a full-width row by hand and
 * places one headline label inside it. Each value is built once through p0.c_2.c with its own
 * numeric key and cast to its function type. The row body opens nested composer groups, creates or
 * reuses a layout node, writes four values into it, runs the modifier's materializer, then closes
 * every group in reverse order.
 */
package app.normera.ui

import androidx.compose.ui.platform.e4_2
import androidx.compose.ui.platform.z0_2
import d0.k0_2
import d0.x1_2
import g2.e_2
import g2.r_2
import g2.t_2
import i0.i_2
import i0.k_2
import i0.l2_2
import i0.m_2
import i0.p1_2
import m1.y_2
import o1.f_2
import res.Colors
import res.Strings
import app.ui.typography.TextStyles
import t0.h_2
import u1.m0_2
import v.n0_2
import v.r0_2
import w.g_2

/**
 * Container for all composable lambda functions used in SelectMagazinesScreen.
 * Each lambda skips when the composer reports no changes and emits trace events while tracing is on.
 */
object SelectMagazinesLambdas {

    val magazinesTitle: (k_2, Int) -> Unit =
        p0.c_2.c(840149349, false, { composer: k_2, changed: Int ->
            if ((changed and 0xb) == 2 && composer.i()) {
                composer.F()
            } else {
                if (m_2.O()) {
                    m_2.Z(840149349, changed, -1,
                        "com.example.app.ui.ComposableSingletons\$SelectMagazinesScreenKt.lambda-1.<anonymous> (SelectMagazinesScreen.kt:225)")
                }
                // The label gets its resolved magazines string and a style from m0_2 that carries
                // t_2.f(14) and t_2.f(20); all other parameters keep their null or zero values.
                x1_2.c(
                    r1.h_2.a(Strings.magazines, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0,
                    false, 0, null,
                    m0_2(0L, t_2.f(14), null, null, null, null, null, 0L, null, null, null, 0L, null, null, null,
                        null, t_2.f(20), null, 196605, null),
                    composer, 0, 196608, 32766
                )
                if (m_2.O()) {
                    m_2.Y()
                }
            }
        }) as (k_2, Int) -> Unit

    // Magazines dropdown icon
    val magazinesDropdown: (k_2, Int) -> Unit =
        p0.c_2.c(1033080550, false, { composer: k_2, changed: Int ->
            if ((changed and 0xb) == 2 && composer.i()) {
                composer.F()
            } else {
                if (m_2.O()) {
                    m_2.Z(1033080550, changed, -1,
                        "com.example.app.ui.ComposableSingletons\$SelectMagazinesScreenKt.lambda-2.<anonymous> (SelectMagazinesScreen.kt:218)")
                }
                // The icon takes g0.c_2.a(e0.a_2.b_2.a) as its image, the magazines string as its
                // second argument and Colors.iconTint resolved through r1.c_2.a.
                k0_2.b(
                    g0.c_2.a(e0.a_2.b_2.a),
                    r1.h_2.a(Strings.magazines, composer, 0),
                    null,
                    r1.c_2.a(Colors.iconTint, composer, 0),
                    composer,
                    0,
                    4
                )
                if (m_2.O()) {
                    m_2.Y()
                }
            }
        }) as (k_2, Int) -> Unit

    // Full-width row holding a single styled label
    val magazinesItem: (g_2, k_2, Int) -> Unit =
        p0.c_2.c(1743805335, false, { _: g_2, composer: k_2, changed: Int ->
            if ((changed and 0x51) == 16 && composer.i()) {
                composer.F()
            } else {
                if (m_2.O()) {
                    m_2.Z(1743805335, changed, -1,
                        "com.example.app.ui.ComposableSingletons\$SelectMagazinesScreenKt.lambda-3.<anonymous> (SelectMagazinesScreen.kt:379)")
                }
                // r0_2.n receives h_2.k0, 0.0f, 1 and null; the resulting modifier is later passed
                // to y_2.a to get the materializer.
                val modifier = r0_2.n(h_2.k0, 0.0f, 1, null)
                val arrangement = v.a_2.a.b()
                // Each of the four composer.v calls here opens a keyed group that one of the four
                // composer.N calls below closes, so a new group needs a matching N in reverse
                // order.
                composer.v(693286680)
                val measurePolicy = n0_2.a(arrangement, t0.b_2.a.l(), composer, 6)
                composer.v(-1323940314)
                // Density, layout direction and view configuration are read from the composer
                // before the node is created, because the updater writes them into it.
                val density: e_2 = composer.D(z0_2.d())
                val layoutDirection: r_2 = composer.D(z0_2.i())
                val viewConfiguration: e4_2 = composer.D(z0_2.m())
                val nodeCompanion = f_2.f0
                val factory = nodeCompanion.a()
                val materializer = y_2.a(modifier)
                // Create or reuse the layout node, then apply its properties
                if (composer.j() !is i0.f_2<*>) {
                    i_2.c()
                }
                composer.B()
                // If composer.f() is true, a new node is made with the factory from f_2.f0;
                // otherwise composer.n() is called on the existing node.
                if (composer.f()) {
                    composer.A(factory)
                } else {
                    composer.n()
                }
                composer.C()
                val updater = l2_2.a(composer)
                // Each of the four values is paired with its own setter from nodeCompanion, so
                // adding a value means adding both a read above and a pair here.
                l2_2.b(updater, measurePolicy, nodeCompanion.d())
                l2_2.b(updater, density, nodeCompanion.b())
                l2_2.b(updater, layoutDirection, nodeCompanion.c())
                l2_2.b(updater, viewConfiguration, nodeCompanion.f())
                composer.c()
                // The materializer runs only after composer.c() has finished the node updates.
                materializer(p1_2.a(p1_2.b(composer)), composer, 0)
                composer.v(2058660585)
                composer.v(-678309503)
                val text = r1.h_2.a(Strings.magazinesHeader, composer, 0)
                val style = TextStyles.HeadlineStyles.style()
                // Headline text with Colors.textColor and the HeadlineStyles style; 32762 is the
                // last argument here, where the title label passes 32766.
                x1_2.c(
                    text, null, r1.c_2.a(Colors.textColor, composer, 0), 0L, null, null, null, 0L, null, null, 0L, 0,
                    false, 0, null, style, composer, 0, 0, 32762
                )
                // The closing calls N, N, q, N, N mirror the openings in reverse, so removing any
                // of them leaves a group open.
                composer.N()
                composer.N()
                composer.q()
                composer.N()
                composer.N()
                if (m_2.O()) {
                    m_2.Y()
                }
            }
        }) as (g_2, k_2, Int) -> Unit
}
