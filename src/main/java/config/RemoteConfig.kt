package config

/** The app's remote configuration, as the magazine picker is given it. */
class RemoteConfig
