/*
 * FlagBase subclass whose flag is always constructed as true.
 */
package flipboard.service

class EnabledFlag : FlagBase(true)
