/*
 * Passes raw file bytes and a from-backup flag to ByteArrayPayload.
 */
package flipboard.service

class RawFileEvent(bytes: ByteArray?, fromBackup: Boolean) : ByteArrayPayload(bytes, fromBackup)
