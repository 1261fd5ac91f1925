package flipboard.remoteservice

/** What the app's feeds hold for the content libraries of other apps. */
object FLFeedItemContentProvider {

    /** The kind of content a library asks for; part of the feed table's keys ("video"...). */
    enum class ContentType {
        ARTICLE,
        VIDEO,
    }
}
