/*
 * Sealed base for the outcome of an API call, carrying the HTTP status code the server returned.
 */
package sync.crypto

internal sealed class ApiResponse(val code: Int)
