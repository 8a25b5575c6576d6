/*
 * The error a key-sync call may carry besides its status code.
 */
package sync.crypto

class ApiError(val detail: String?)
