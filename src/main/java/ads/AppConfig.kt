package ads

/** The settings of an app variant; a variant overrides what it does differently (see [FallbackVariant]). */
open class AppConfig
