/*
 * Failed API outcome; only the HTTP status code is kept, in the base class.
 */
package sync.crypto

internal class ErrorApiResponse(code: Int, error: ApiError? = null) : ApiResponse(code)
