/*
 * Sealed base that tags each list item with an integer itemType.
 */
package flipboard.gui.section

sealed class ItemBase(val itemType: Int)
