/*
 * Declares a configuration variant that adds nothing to what AppConfig provides.
 */
package ads

class FallbackVariant : AppConfig()
