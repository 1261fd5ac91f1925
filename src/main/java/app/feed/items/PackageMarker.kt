package app.feed.items

/**
 * Marker interface.
 */
interface PackageMarker
