package sync.crypto

/**
 * Thrown when an API request has returned unauthorized response (401).
 */
class UnauthorizedException(message: String) : RuntimeException(message)
