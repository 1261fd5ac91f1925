/*
 * Creates one package-internal Logger named "section_view_fragment" for shared use.
 */
package flipboard.gui.section

import flipboard.util.Logger

internal val sectionViewLog: Logger =
    Logger.create("section_view_fragment")
