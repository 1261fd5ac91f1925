package flipboard.service

/**
 * This exposes its bytes through ByteArrayPayload, which is the payload type parseContentGuide
 * reads.
 */
class RawFileEvent(bytes: ByteArray?, compressed: Boolean) : ByteArrayPayload(bytes, compressed)
