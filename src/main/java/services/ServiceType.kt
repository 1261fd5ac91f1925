package services

/** The services an account or a post belongs to; the constant's name is the service's id. */
enum class ServiceType {
    flipboard,
    mastodon,
}
