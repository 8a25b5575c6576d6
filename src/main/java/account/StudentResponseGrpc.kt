/*
 * Holds a student record's active flag, dates and login name.
 */
package account

data class StudentResponseGrpc(
    val isActive: Boolean,
    val validUntil: String,
    val createdAt: String,
    val githubLogin: String
)
