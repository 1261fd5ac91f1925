package flipboard.service

/**
 * Base class carrying a byte-array payload.
 */
open class ByteArrayPayload(val bytes: ByteArray?, v: Boolean) : FlagBase(v)
