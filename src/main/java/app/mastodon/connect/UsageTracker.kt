package app.mastodon.connect

/** Why the Mastodon instance entered could not be used, or NONE. */
enum class UsageTracker {
    NONE,
    /** The server could not be asked about the host while the device was online. */
    UNSUPPORTED_HOST,
    /** The server could not be reached, or answered with a failure. */
    NETWORK_FAILURE,
    /** The instance has no account to connect. */
    NO_ACCOUNT,
}
