/*
 * Precondition checks.
 */
package util

object Checks {
    /** Throws NullPointerException when [value] is null, else returns it. */
    @JvmStatic
    fun <T> checkNotNull(value: T?): T = value ?: throw NullPointerException()
}
