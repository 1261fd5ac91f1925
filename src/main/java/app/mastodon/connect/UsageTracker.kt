package app.mastodon.connect

/** Why the Mastodon instance entered could not be used, or NONE. */
enum class UsageTracker {
    NONE,
    /** The check failed while the device was offline (MastodonRepository gives it only then). */
    UNSUPPORTED_HOST,
    /** The server could not be reached, or answered with a failure. */
    NETWORK_FAILURE,
    /** The instance has no account to connect. */
    NO_ACCOUNT,
}
