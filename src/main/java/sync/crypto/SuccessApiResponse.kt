/*
 * Successful API outcome carrying the status code and the untyped response body, which may be
 * null.
 */
package sync.crypto

internal class SuccessApiResponse(code: Int, @JvmField val body: Any?) : ApiResponse(code)
