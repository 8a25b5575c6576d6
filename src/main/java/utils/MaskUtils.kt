/*
 * Masks typed secrets for display: the same number of bullet characters.
 */
package utils

object MaskUtils {
    @JvmStatic
    fun createMask(length: Int): String = "\u2022".repeat(length)
}
