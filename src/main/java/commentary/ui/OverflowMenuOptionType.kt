/*
 * Lists the kinds of action that an overflow menu option can carry.
 */
package commentary.ui

enum class OverflowMenuOptionType {
    COPY, BLOCK, REPORT, MUTE, REMOVE
}
