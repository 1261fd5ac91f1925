/*
 * Holds function values that render parts of CreateFlipContentScreen: one list-item spacer, one
 * body that draws nothing, and several bodies that pass fixed sample statuses, articles, a
 * website, or loading and error strings into the screen's show functions with no-op callbacks.
 * Each value is built once, when the object is first used, by handing a numeric key, a false flag
 * and a lambda to p0.c_2.c and casting the result to the matching function type. Every body runs
 * in the same order: test the changed bits, open a trace section if m_2.O() is true, render, then
 * close the trace section under the same test.
 */
package app.normera.ui

import i0.k_2
import i0.m_2
import model.FlipStatus
import res.Strings
import t0.h_2
import v.r0_2
import v.u0_2
import w.g_2

/**
 * Container for all composable lambda functions used in CreateFlipContentScreen.
 * Each lambda skips when the composer reports no changes and emits trace events while tracing is on.
 */
object CreateFlipContentLambdas {

    // Fixed 12dp spacer list item
    val flipContentItem: (g_2, k_2, Int) -> Unit =
        p0.c_2.c(-1163383118, false, { _: g_2, composer: k_2, changed: Int ->
            if ((changed and 0x51) == 16 && composer.i()) {
                // Skip path for the item lambda: it needs (changed and 0x51) == 16 and
                // composer.i() true. For changed = 16 the mask gives 16 and this branch can run;
                // for changed = 17 it gives 17, so the body always renders.
                composer.F()
            } else {
                // The opening Z call and the closing Y call are both guarded by m_2.O(), so the
                // pair stays matched whenever that result does not change during the body.
                if (m_2.O()) {
                    m_2.Z(-1163383118, changed, -1,
                        "com.example.app.ui.ComposableSingletons\$CreateFlipContentScreenKt.lambda-1.<anonymous> (CreateFlipContentScreen.kt:212)")
                }
                // The spacer is sized by r0_2.u with h_2.k0 and g2.h_2.m(12); the trailing 6 is
                // passed unchanged to u0_2.a.
                u0_2.a(r0_2.u(h_2.k0, g2.h_2.m(12)), composer, 6)
                if (m_2.O()) {
                    m_2.Y()
                }
            }
        }) as (g_2, k_2, Int) -> Unit

    /**
     * The body renders nothing, so only the trace calls run between the skip test and the end.
     */
    val emptyContent: (k_2, Int) -> Unit =
        p0.c_2.c(1131309881, false, { composer: k_2, changed: Int ->
            if ((changed and 0xb) == 2 && composer.i()) {
                composer.F()
            } else {
                if (m_2.O()) {
                    m_2.Z(1131309881, changed, -1,
                        "com.example.app.ui.ComposableSingletons\$CreateFlipContentScreenKt.lambda-2.<anonymous> (CreateFlipContentScreen.kt:800)")
                }
                if (m_2.O()) {
                    m_2.Y()
                }
            }
        }) as (k_2, Int) -> Unit

    /**
     * Sample status built with an empty first field, a true third field and 0L as its last field,
     * shown through showExistingStatus with a no-op callback.
     */
    val flipCardPreview: (k_2, Int) -> Unit =
        p0.c_2.c(-1478629830, false, { composer: k_2, changed: Int ->
            if ((changed and 0xb) == 2 && composer.i()) {
                composer.F()
            } else {
                if (m_2.O()) {
                    m_2.Z(-1478629830, changed, -1,
                        "com.example.app.ui.ComposableSingletons\$CreateFlipContentScreenKt.lambda-3.<anonymous> (CreateFlipContentScreen.kt:849)")
                }
                showExistingStatus(
                    FlipStatus.Status("", "Caption", true, "Flip Name", "Author Name", "", "", "", 0L),
                    {},
                    composer,
                    48
                )
                if (m_2.O()) {
                    m_2.Y()
                }
            }
        }) as (k_2, Int) -> Unit

    /**
     * Same call as flipCardPreview except that the third constructor argument of the status is
     * false, so the two values show both settings of that field.
     */
    val flipCardPreviewAlt: (k_2, Int) -> Unit =
        p0.c_2.c(1613350021, false, { composer: k_2, changed: Int ->
            if ((changed and 0xb) == 2 && composer.i()) {
                composer.F()
            } else {
                if (m_2.O()) {
                    m_2.Z(1613350021, changed, -1,
                        "com.example.app.ui.ComposableSingletons\$CreateFlipContentScreenKt.lambda-4.<anonymous> (CreateFlipContentScreen.kt:873)")
                }
                showExistingStatus(
                    FlipStatus.Status("", "Caption", false, "Flip Name", "Author Name", "", "", "", 0L),
                    {},
                    composer,
                    48
                )
                if (m_2.O()) {
                    m_2.Y()
                }
            }
        }) as (k_2, Int) -> Unit

    /**
     * Builds a FlipStatus.Article from literal sample text and empty strings, then renders it with
     * showExistingArticle and an empty callback.
     */
    val articleCard: (k_2, Int) -> Unit =
        p0.c_2.c(-594291417, false, { composer: k_2, changed: Int ->
            if ((changed and 0xb) == 2 && composer.i()) {
                composer.F()
            } else {
                if (m_2.O()) {
                    m_2.Z(-594291417, changed, -1,
                        "com.example.app.ui.ComposableSingletons\$CreateFlipContentScreenKt.lambda-6.<anonymous> (CreateFlipContentScreen.kt:920)")
                }
                showExistingArticle(
                    FlipStatus.Article("", "", "Article Title", "Flip Name", "Item Attribution", "", "", "", 0L),
                    {},
                    composer,
                    48
                )
                if (m_2.O()) {
                    m_2.Y()
                }
            }
        }) as (k_2, Int) -> Unit

    /**
     * This value renders the loading item, not a chip: its title and message are resolved from
     * Strings.loadingTitle and Strings.loadingMessage through r1.h_2.a while composing.
     */
    val publisherChip: (k_2, Int) -> Unit =
        p0.c_2.c(-1778809649, false, { composer: k_2, changed: Int ->
            if ((changed and 0xb) == 2 && composer.i()) {
                composer.F()
            } else {
                if (m_2.O()) {
                    m_2.Z(-1778809649, changed, -1,
                        "com.example.app.ui.ComposableSingletons\$CreateFlipContentScreenKt.lambda-7.<anonymous> (CreateFlipContentScreen.kt:944)")
                }
                showProcessingItemLoading(
                    r1.h_2.a(Strings.loadingTitle, composer, 0),
                    r1.h_2.a(Strings.loadingMessage, composer, 0),
                    {},
                    composer,
                    384
                )
                if (m_2.O()) {
                    m_2.Y()
                }
            }
        }) as (k_2, Int) -> Unit

    /**
     * Renders the error item with the generic Strings.errorTitle and Strings.errorMessage, again
     * with an empty callback.
     */
    val chip: (k_2, Int) -> Unit =
        p0.c_2.c(-122469219, false, { composer: k_2, changed: Int ->
            if ((changed and 0xb) == 2 && composer.i()) {
                composer.F()
            } else {
                if (m_2.O()) {
                    m_2.Z(-122469219, changed, -1,
                        "com.example.app.ui.ComposableSingletons\$CreateFlipContentScreenKt.lambda-8.<anonymous> (CreateFlipContentScreen.kt:959)")
                }
                showProcessingItemError(
                    r1.h_2.a(Strings.errorTitle, composer, 0),
                    r1.h_2.a(Strings.errorMessage, composer, 0),
                    {},
                    composer,
                    384
                )
                if (m_2.O()) {
                    m_2.Y()
                }
            }
        }) as (k_2, Int) -> Unit

    /**
     * A second loading item that differs from publisherChip only in the string resources it looks
     * up.
     */
    val chipPair: (k_2, Int) -> Unit =
        p0.c_2.c(-2009537918, false, { composer: k_2, changed: Int ->
            if ((changed and 0xb) == 2 && composer.i()) {
                composer.F()
            } else {
                if (m_2.O()) {
                    m_2.Z(-2009537918, changed, -1,
                        "com.example.app.ui.ComposableSingletons\$CreateFlipContentScreenKt.lambda-9.<anonymous> (CreateFlipContentScreen.kt:974)")
                }
                showProcessingItemLoading(
                    r1.h_2.a(Strings.secondLoadingTitle, composer, 0),
                    r1.h_2.a(Strings.secondLoadingMessage, composer, 0),
                    {},
                    composer,
                    384
                )
                if (m_2.O()) {
                    m_2.Y()
                }
            }
        }) as (k_2, Int) -> Unit

    /**
     * The message comes from r1.h_2.b, which gets the argument array holding "twitter.com" along
     * with the resource; its flag is 64, where the single-string lookups pass 0.
     */
    val twitterChip: (k_2, Int) -> Unit =
        p0.c_2.c(2046394058, false, { composer: k_2, changed: Int ->
            if ((changed and 0xb) == 2 && composer.i()) {
                composer.F()
            } else {
                if (m_2.O()) {
                    m_2.Z(2046394058, changed, -1,
                        "com.example.app.ui.ComposableSingletons\$CreateFlipContentScreenKt.lambda-10.<anonymous> (CreateFlipContentScreen.kt:989)")
                }
                showProcessingItemError(
                    r1.h_2.a(Strings.errorTitle, composer, 0),
                    r1.h_2.b(Strings.siteErrorMessage, arrayOf<Any>("twitter.com"), composer, 64),
                    {},
                    composer,
                    384
                )
                if (m_2.O()) {
                    m_2.Y()
                }
            }
        }) as (k_2, Int) -> Unit

    val flipTitleCard: (k_2, Int) -> Unit =
        p0.c_2.c(1099353276, false, { composer: k_2, changed: Int ->
            if ((changed and 0xb) == 2 && composer.i()) {
                composer.F()
            } else {
                if (m_2.O()) {
                    m_2.Z(1099353276, changed, -1,
                        "com.example.app.ui.ComposableSingletons\$CreateFlipContentScreenKt.lambda-5.<anonymous> (CreateFlipContentScreen.kt:897)")
                }
                // Sample FlipStatus.Website with eight fields ending in 0L, passed to
                // showSelectedWebsite with a no-op callback.
                showSelectedWebsite(
                    FlipStatus.Website("", "Title", "Description", "Author", "", "Publisher Name", "", 0L),
                    {},
                    composer,
                    48
                )
                if (m_2.O()) {
                    m_2.Y()
                }
            }
        }) as (k_2, Int) -> Unit

}
