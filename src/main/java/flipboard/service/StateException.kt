package flipboard.service

/**
 * Illegal state exception raised with a message.
 */
class StateException(message: String) : IllegalStateException(message)
