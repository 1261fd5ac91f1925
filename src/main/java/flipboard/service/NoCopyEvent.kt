package flipboard.service

/**
 * What a static file load gives when neither the network nor a cached or bundled copy has the
 * file: no bytes at all.
 */
class NoCopyEvent : FlagBase(false)
