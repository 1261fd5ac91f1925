package flipboard.service

/**
 * Byte-array payload with the flag unset.
 */
class DefaultBytePayload(bytes: ByteArray?) : ByteArrayPayload(bytes, false)
