package app.feed.items

/**
 * A content row next to which an ad may be placed. It is selected while it lies in the range
 * around the next ad slot whose items give the ad its brand safety context.
 */
interface AdSlotRow : Selectable
